package app.mellatia.native_player.ui

import app.playback.PlaybackSnapshot

/**
 * Forwards each playback snapshot to the playback sentinel, the telemetry collector and the manifest sync.
 */
class PlaybackWatchdogCollector(private val activity: PlayerActivity) : (PlaybackSnapshot) -> Unit {
    override fun invoke(snapshot: PlaybackSnapshot) {
        activity.playbackSentinel.updateSnapshot(snapshot)
        // A playlist size of 0 reports no playlist to the sentinel.
        activity.playbackSentinel.hasPlaylist = snapshot.playlistSize > 0
        activity.telemetryCollector.playbackSnapshot = snapshot
        // The heartbeat is stamped on every snapshot, so it marks the latest arrival.
        activity.telemetryCollector.lastHeartbeatAt = System.currentTimeMillis()
        activity.manifestSync.currentItemId = snapshot.currentItemId
        activity.manifestSync.playlistId = snapshot.playlistId
    }
}
