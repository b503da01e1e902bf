/*
 * Deletes the cached file and database record for each asset ID in a fixed list, then writes one
 * summary log entry.
 */
package app.sync

import java.io.File

class AssetPurger(
    private val cacheStore: MediaDownloader,
    private val assetIds: List<String>
) {
    suspend fun purge() {
        for (assetId in assetIds) {
            val cached = cacheStore.assetDao.getByAssetId(assetId)
            if (cached != null) {
                // The result of delete() is ignored, so the record is removed even if the file
                // stays.
                File(cached.localPath).delete()
                cacheStore.assetDao.delete(cached)
            }

            // Safety net: remove any file in cache dir matching the asset ID
            val localFile = File(cacheStore.cacheDir, assetId)
            localFile.delete()
        }
        // The count is the requested list size, not how many assets were found.
        cacheStore.stateStore.log(
            LogLevel.INFO, SyncPhase.IDLE,
            "Purged ${assetIds.size} assets"
        )
    }
}
