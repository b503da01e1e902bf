/*
 * Callbacks for state changes, each item's start and completion with index, duration and outcome,
 * playlist end and errors; only onTransitionCompleted has an empty default.
 */
package app.playback;

import app.mellatia.native_player.data.model.PlaylistItem;

 public interface PlaybackListener {
    void onStateChanged(PlaybackState state) ;
    void onItemStarted(PlaylistItem playlistItem, int index) ;
    void onItemCompleted(PlaylistItem playlistItem, int index, long durationMs, boolean success, String errorMessage) ;
    void onPlaylistCompleted() ;
    void onError(PlaylistItem playlistItem, String message) ;
    /** The incoming item is fully shown. */
    default void onTransitionCompleted() {
    }
}
