package app.sync

import android.content.Context
import app.mellatia.native_player.data.local.AssetDao
import app.mellatia.native_player.data.local.CachedAssetEntity
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads and caches media assets with checksum verification.
 *   1. If already cached → skip
 *   2. Else → download, verify checksum, mark as cached
 */
class MediaDownloader(
    context: Context,
    val assetDao: AssetDao,
    private val verifier: AssetStore,
    private val httpClient: OkHttpClient,
    val stateStore: SyncStateStore
) {
    /**
     * All cached files and their temp files live under this one directory, created once when the
     * downloader is built.
     */
    val cacheDir: File = File(context.cacheDir, "media_cache").also { it.mkdirs() }

    /**
     * Ensure a single asset is cached and return the outcome.
     * Follows the cache check → download → verify → store flow.
     */
    suspend fun ensureAsset(requirement: AssetRequirement): CacheResult {
        // A database row alone is not enough; if its file is gone from disk the asset is
        // downloaded again.
        val existing = assetDao.getByAssetId(requirement.assetId)

        // Check if already cached AND on disk
        if (existing != null && File(existing.localPath).exists()) {
            // Optionally verify checksum matches
            if (requirement.expectedChecksum == null || existing.checksum == requirement.expectedChecksum) {
                // Updates the entry's recency so least-recently-used ordering reflects this use.
                assetDao.touchAsset(requirement.assetId)
                return AlreadyCached(requirement.assetId, existing.localPath)
            }

            // Checksum mismatch — delete stale and re-download
            stateStore.log(LogLevel.WARN, SyncPhase.DOWNLOADING_ASSETS,
                "Checksum changed for ${requirement.name}, re-downloading", null)
            File(existing.localPath).delete()
        }

        // Download with retries
        var lastError: String? = null
        // Up to three attempts; any exception from downloadAsset counts as one failure.
        for (attempt in 1..3) {
            try {
                return downloadAsset(requirement)
            } catch (e: Exception) {
                lastError = e.message
                stateStore.log(LogLevel.WARN, SyncPhase.DOWNLOADING_ASSETS,
                    "Download attempt $attempt/3 failed for ${requirement.name}: ${e.message}", null)
                if (attempt < 3) {
                    // Waits 2s after the first failure and 4s after the second, with no wait after
                    // the last.
                    delay(2000L * attempt) // linear backoff
                }
            }
        }

        // Exhausted retries return Failed instead of throwing, carrying the last attempt's
        // message.
        return Failed(requirement.assetId, lastError ?: "unknown error")
    }

    suspend fun downloadAsset(requirement: AssetRequirement): Success {
        val request = Request.Builder().url(requirement.url).build()
        val response = httpClient.newCall(request).execute()

        if (!response.isSuccessful) {
            // Closed here, or the error body would hold its connection.
            response.close()
            throw Exception("HTTP ${response.code}")
        }

        val targetFile = cacheFileFor(requirement.assetId)
        // The temp file sits in the same directory, so the rename makes the target appear only
        // once it is complete; "abc" downloads to "abc.tmp".
        val tempFile = cacheFileFor("${requirement.assetId}.tmp")

        try {
            // Download to temp file
            response.body?.byteStream()?.use { input ->
                FileOutputStream(tempFile).use { output ->
                    input.copyTo(output, bufferSize = 16384)
                }
            } ?: throw Exception("Empty response body")

            // Compute checksum
            val checksum = withContext(Dispatchers.IO) {
                verifier.computeChecksum(tempFile)
            }

            // Verify against expected checksum
            if (requirement.expectedChecksum != null && checksum != requirement.expectedChecksum) {
                tempFile.delete()
                throw Exception("Checksum mismatch: expected ${requirement.expectedChecksum}, got $checksum")
            }

            // Reject video files too small to be complete
            val lowerUrl = requirement.name.lowercase()
            val isVideo = lowerUrl.endsWith(".mp4") || lowerUrl.endsWith(".mov") ||
                requirement.url.lowercase().split("?").first().let { it.endsWith(".mp4") || it.endsWith(".mov") }
            if (isVideo) {
                if (tempFile.length() < 1024) {
                    tempFile.delete()
                    throw Exception("Video file too small (${tempFile.length()}B) — likely incomplete")
                }
            }

            // Atomic move: temp → target
            if (!tempFile.renameTo(targetFile)) {
                tempFile.delete()
                throw Exception("Failed to rename temp file")
            }

            val fileSize = targetFile.length()

            // Record in the asset cache
            assetDao.upsert(
                CachedAssetEntity(
                    assetId = requirement.assetId,
                    url = requirement.url,
                    localPath = targetFile.absolutePath,
                    checksum = checksum,
                    fileSize = fileSize,
                    verified = true
                )
            )

            stateStore.log(LogLevel.DEBUG, SyncPhase.DOWNLOADING_ASSETS,
                "Downloaded: ${requirement.name} (${targetFile.length() / 1024}KB, verified=$isVideo)", null)

            return Success(
                requirement.assetId,
                targetFile.absolutePath,
                checksum,
                targetFile.length()
            )
        } catch (e: Exception) {
            // Any failure removes the partial temp file and rethrows so the caller's retry loop
            // sees it.
            tempFile.delete()
            throw e
        }
    }

    private fun cacheFileFor(name: String): File {
        val file = File(cacheDir, name)
        val basePath = cacheDir.canonicalPath + File.separator
        // The trailing separator rejects sibling paths like "media_cache2" and names that resolve
        // to the directory itself or outside it.
        if (!file.canonicalPath.startsWith(basePath)) {
            throw Exception("Invalid asset id: $name")
        }
        return file
    }

    /** Ensures each asset, two at a time (DownloadAssetsRunner), and returns the results. */
    suspend fun downloadAssets(assets: List<AssetRequirement>): List<CacheResult> = DownloadAssetsRunner(this, assets).run()

    /** Asset IDs of all cached entries, in LRU order. */
    suspend fun listAssetIdsByLru(): Set<String> {
        // toSet keeps the DAO's order and drops duplicate IDs.
        return assetDao.getAllSortedByLru().map { it.assetId }.toSet()
    }

}
