/*
 * Checks the recorded total size of the asset cache against limitMb megabytes and, when it is
 * over, deletes files and their rows in least-recently-used order until the running total reaches
 * 80% of the limit, then logs the remaining size.
 */
package app.sync

import java.io.File

// ========== CACHE EVICTION ==========


class EvictLruAssets(
    private val limitMb: Long,
    private val cache: MediaDownloader
) {
    suspend fun run() {
        val limitBytes = limitMb * 1024 * 1024
        // A null total counts as zero, so nothing is evicted.
        var currentSize = cache.assetDao.getTotalCacheSize() ?: 0L

        if (currentSize <= limitBytes) {
            return
        }

        // Evict least recently used assets until the cache is down to 80% of the limit
        val assetsSorted = cache.assetDao.getAllSortedByLru()
        for (asset in assetsSorted) {
            // Example: limitMb 100 gives 104,857,600 bytes, so eviction stops once currentSize is
            // at or below 83,886,080.
            if (currentSize <= limitBytes * 0.8) {
                break
            }
            val file = File(asset.localPath)
            file.delete()
            cache.assetDao.delete(asset)
            // The total drops by the stored fileSize whether or not the file delete succeeded.
            currentSize -= asset.fileSize
        }

        cache.stateStore.log(LogLevel.INFO, SyncPhase.IDLE,
            "Evicted to ${currentSize / 1024 / 1024}MB (limit: ${limitMb}MB)", null)
    }
}
