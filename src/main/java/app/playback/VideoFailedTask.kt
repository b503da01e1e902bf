/*
 * Handles a failed video load by recording the failure in the engine's asset health tracker and
 * then either scheduling a delayed network retry or giving up on the item. The reason text is
 * lowercased and matched by substring, first for decoder terms and then for network terms. Decoder
 * failures are counted per asset, and after three of them the asset is switched to a software
 * decoder. Network retries share the engine's retryCount with VideoStartedTask, which resets it
 * when a video starts.
 */
package app.playback

import android.net.Uri
import android.util.Log
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VideoFailedTask(
    private val engine: PlaybackEngine,
    private val controller: PlaybackController,
    private val reason: String,
    private val item: PlaylistItem,
    private val uri: Uri,
    private val slot: Slot,
    private val positionMs: Long,
) : Runnable {

    override fun run() {
        engine.updateStats(controller)
        val lowerReason = reason.lowercase()

        // Check if this is a decoder crash/codec fail
        val isDecoderError = lowerReason.contains("decoder") ||
                lowerReason.contains("codec") ||
                lowerReason.contains("omx") ||
                lowerReason.contains("mediacodec")

        if (isDecoderError) {
            val tracker = engine.suspectTracker
            // The tracker is locked so that the counter change and the flag update happen
            // together; a decoder failure is also counted in errorCount by the block below.
            synchronized(tracker) {
                val health = tracker.getOrCreate(item.assetId)
                health.decoderFailCount++
                health.lastDecoderName = controller.decoder
                // On the third decoder failure for the same assetId, useSoftwareDecoder is set;
                // later failures keep it set because nothing here clears it.
                if (health.decoderFailCount >= 3) {
                    health.useSoftwareDecoder = true
                    Log.w("AssetHealthTracker", "Asset ${item.assetId}: " +
                            "software decoder fallback after ${health.decoderFailCount} HW failures")
                }
                AssetHealthTracker.updateAssetFlags(health)
            }
        }

        // Track failure in asset health tracker
        val tracker = engine.suspectTracker
        synchronized(tracker) {
            val health = tracker.getOrCreate(item.assetId)
            health.errorCount++
            health.lastFailureAt = System.currentTimeMillis()
            health.lastFailureReason = reason
            health.lastDecoderName = controller.decoder
            AssetHealthTracker.updateAssetFlags(health)
        }

        // Retry network errors while retries remain
        val shouldRetryNetworkError = lowerReason.contains("network") ||
                lowerReason.contains("io") ||
                lowerReason.contains("connection") ||
                lowerReason.contains("timeout") ||
                lowerReason.contains("http")

        // For example, with maxRetries at 3, the first three matching failures each launch a
        // retry, and a fourth takes the else branch, which resets the counter.
        if (shouldRetryNetworkError && engine.retryCount < engine.maxRetries) {
            engine.retryCount++
            Log.w("PlaybackEngine", "Network error, retry ${engine.retryCount}/${engine.maxRetries} in 5s")
            // The retry runs on the engine scope so that its 5 s wait doesn't block this run().
            engine.scope.launch(Dispatchers.Main.immediate) {
                NetworkRetryTask(engine, item, uri, slot, positionMs).run()
            }
        } else {
            engine.retryCount = 0
            Log.e("PlaybackEngine", "✗ Video failed: ${item.name} — $reason")
            // The item is reported as completed unsuccessfully before the error itself is
            // reported.
            engine.reportItemCompleted(reason, false)
            engine.reportError(item, reason)
        }
    }
}
