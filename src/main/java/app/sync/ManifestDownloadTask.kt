/*
 * Downloads the manifest assets that the diff lists as new, matching manifest descriptors to new
 * assets by assetId and fetching them on the IO dispatcher; with no new assets it returns before
 * building descriptors or downloading.
 */
package app.sync

import app.mellatia.native_player.data.model.PlayerManifest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ManifestDownloadTask(
    private val diff: ManifestDiff,
    private val orchestrator: SyncOrchestrator,
    private val manifest: PlayerManifest,
) {

    suspend fun run() {
        if (diff.newAssets.isEmpty()) return
        val entriesToDownload = entriesToDownload()
        val downloadResults = withContext(Dispatchers.IO) { orchestrator.downloadManager.downloadAssets(entriesToDownload) }
        val failed = downloadResults.filterIsInstance<Failed>()
        // Any Failed result aborts with an IntegrityException naming every failed assetId, while
        // other result types pass silently.
        if (failed.isNotEmpty()) throw IntegrityException("Download failures: ${failed.joinToString(", ") { it.assetId }}", true)
    }

    // Only the manifest assets that appear among the new playlist items.
    private fun entriesToDownload() = orchestrator.manifestFetcher.toAssetDescriptors(manifest).filter { asset ->
        diff.newAssets.any { it.assetId == asset.assetId }
    }
}
