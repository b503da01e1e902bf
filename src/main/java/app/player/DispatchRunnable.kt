package app.player

import app.mellatia.native_player.data.model.PlaylistItem
import app.playback.AssetHealth
import app.playback.AssetHealthTracker
import app.playback.PlaybackController
import app.playback.PlaybackEngine
import app.playback.PlaybackState

/**
 * Runnable that the engine runs on its handler when a video has played to its end ([taskType] 9),
 * on the three captured objects: the engine, the video's controller and its playlist item.
 */
class DispatchRunnable(
    val target: Any?,
    val callback: Any?,
    val payload: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        val engine = target as PlaybackEngine
        val item = callback as PlaybackController
        val playlistItem = payload as PlaylistItem

        // The pending job is cancelled before the new item is bound, so it cannot act on
        // the previous binding.
        engine.safetyJob?.cancel()
        engine.updateStats(item)
        // The asset played to its end: lower its non-zero counters before moving on.
        val tracker = engine.suspectTracker
        val assetId = playlistItem.assetId
        synchronized(tracker) {
            val health = tracker.entries[assetId] as AssetHealth?
            if (health != null) {
                // Each counter drops by one but never below zero. For example,
                // errorCount 3 becomes 2, and 0 stays 0. The entry is saved even if
                // neither counter changed.
                var failures = health.errorCount
                if (failures > 0) {
                    failures--
                    health.errorCount = failures
                }
                var stalls = health.stallCount
                if (stalls > 0) {
                    stalls--
                    health.stallCount = stalls
                }
                AssetHealthTracker.updateAssetFlags(health)
            }
        }
        engine.retryCount = 0

        // Playback moves on only in these two states; in any other state only the counters
        // and retry count change.
        if (engine.state.value == PlaybackState.PLAYING || engine.state.value == PlaybackState.TRANSITIONING) {
            engine.reportItemCompleted(null, true)
            engine.advanceToNext()
        }
    }
}
