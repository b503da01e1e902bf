package app.sync

import app.mellatia.native_player.data.model.PlayerManifest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ManifestDownloadTask(
    private val session: ManifestDiff,
    private val downloader: SyncOrchestrator,
    private val manifest: PlayerManifest,
) {

    suspend fun run() {
        // No new assets means no manifest conversion and no download call.
        if (session.newAssets.isEmpty()) return
        // New assets absent from the manifest are not downloaded and raise no error.
        val entriesToDownload = entriesToDownload()
        val downloadResults = withContext(Dispatchers.IO) { downloader.downloadManager.downloadAssets(entriesToDownload) }
        val failed = downloadResults.filterIsInstance<Failed>()
        // Any single failed entry fails the whole task and lists every failed assetId.
        if (failed.isNotEmpty()) throw IntegrityException("Download failures: ${failed.joinToString(", ") { it.assetId }}", true)
    }

    // Only the manifest assets that appear among the new playlist items.
    private fun entriesToDownload() = downloader.manifestFetcher.toAssetDescriptors(manifest).filter { asset ->
        session.newAssets.any { it.assetId == asset.assetId }
    }
}
