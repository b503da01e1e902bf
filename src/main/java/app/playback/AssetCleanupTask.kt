package app.playback

import app.runtime.PreloadAssetTask
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Preloads the item's asset on IO, then removes it from the engine's prefetchingAssets. */
class AssetCleanupTask(
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
) {
    suspend fun run() {
        // Any Exception from preload is swallowed so the calling coroutine keeps running.
        try {
            withContext(Dispatchers.IO) {
                PreloadAssetTask(engine.assetCache, item).run()
            }
        } catch (e: Exception) {
            // Preload failures are ignored
        } finally {
            // Runs on failure and on cancellation, so the asset id never stays in prefetchingAssets.
            engine.prefetchingAssets.remove(item.assetId)
        }
    }
}
