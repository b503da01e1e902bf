/*
 * Immutable bundle of everything needed to start one playlist entry: the engine, the item, the
 * PlaybackController source, the target slot, the playlist index, the title, the URI and a
 * millisecond time. It only stores its constructor arguments.
 */
package app.playback;

import android.net.Uri;

import app.mellatia.native_player.data.model.PlaylistItem;

public final class PlaybackRequest {
    public final PlaybackEngine player;
    public final PlaylistItem item;
    public final PlaybackController source;
    public final Slot slot;
    public final int index;
    public final String title;
    public final Uri uri;
    public final long timeMs;

    public PlaybackRequest(PlaybackEngine player, PlaylistItem item, PlaybackController source, Slot slot, int index, String title, Uri uri, long timeMs) {
        this.player = player;
        this.item = item;
        this.source = source;
        this.slot = slot;
        this.index = index;
        this.title = title;
        this.uri = uri;
        this.timeMs = timeMs;
    }
}
