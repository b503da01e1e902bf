package app.runtime

import android.content.Context
import android.util.Log
import app.mellatia.native_player.data.local.AssetDao
import app.mellatia.native_player.data.local.CacheMetadataDao
import app.mellatia.native_player.data.local.CachedAssetEntity
import app.mellatia.native_player.data.model.PlaylistItem
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import okhttp3.OkHttpClient
import okhttp3.Request

class AssetCache(
    private val context: Context,
    val assetDao: AssetDao,
    val cacheMetadataDao: CacheMetadataDao,
    private val client: OkHttpClient
) {
    private val cacheDir = File(context.cacheDir, "media_cache").also { it.mkdirs() }
    private val _progress = MutableStateFlow(0f)
    val progressFlow = _progress
    private val _downloadProgress = MutableStateFlow(0f)
    val downloadProgressFlow = _downloadProgress
    private val _downloading = MutableStateFlow(false)
    val downloadingFlow = _downloading
    private val _error = MutableStateFlow<String?>(null)
    val errorFlow = _error
    private val _activeCount = MutableStateFlow(0)
    val activeCountFlow = _activeCount
    private val _queueSize = MutableStateFlow(0)
    val queueSizeFlow = _queueSize
    val activeDownloads = ConcurrentHashMap<String, Deferred<Unit>>()

    /** The name of the file in flight, which the download overlay shows. */
    val assetName = MutableStateFlow<String?>(null)

    suspend fun downloadWithRetry(item: PlaylistItem) {
        var lastError: Exception? = null
        _queueSize.update { it + 1 }
        _activeCount.update { it + 1 }
        _downloading.value = true
        assetName.value = item.name
        try {
        // There are three attempts, with waits of 2 s after the first and 4 s after the second.
        // After the third failure the error is only logged, never thrown.
        for (attempt in 1..3) {
            try {
                download(item)
                _error.value = null
                return
            } catch (e: Exception) {
                lastError = e
                Log.w(TAG, "Download attempt $attempt/3 failed for ${item.name}: ${e.message}")
                if (attempt < 3) {
                    kotlinx.coroutines.delay(attempt * 2000L)
                }
            }
        }
        _error.value = lastError?.message
        Log.e(TAG, "All download attempts failed for ${item.name}", lastError)
        } finally {
            // The run ends when the last running download ends; its counts then start again at 0.
            val running = _activeCount.updateAndGet { it - 1 }
            val total = _queueSize.value
            _progress.value = if (running == 0 || total == 0) 1f else (total - running).toFloat() / total
            if (running == 0) {
                _downloading.value = false
                _queueSize.value = 0
                assetName.value = null
            }
        }
    }

    /**
     * Downloads the [count] items after [currentIndex] in [items], wrapping past the end, that
     * are not cached yet, all at once; returns when they are done.
     */
    suspend fun prefetch(items: List<PlaylistItem>, currentIndex: Int, count: Int) {
        if (items.isEmpty()) return
        coroutineScope { UncachedItemsCollector(count, currentIndex, items, this@AssetCache).collect(this) }
    }

    suspend fun getCachedAssets(): List<CachedAssetEntity> = assetDao.getAllSortedByLru()

    /**
     * Drops the rows whose file is gone, and the files in the cache folder that no row names
     * (left-over .tmp files included), except those of running downloads.
     */
    suspend fun cleanupStaleAssets() {
        val known = HashSet<String>()
        for (entity in assetDao.getAllSortedByLru()) {
            if (File(entity.localPath).exists()) known.add(entity.localPath) else assetDao.delete(entity)
        }
        cacheMetadataDao.getAllByLru().forEach { known.add(it.localPath) }
        cacheDir.listFiles()
            ?.filter { it.absolutePath !in known && !activeDownloads.containsKey(it.name.removeSuffix(".tmp")) }
            ?.forEach { Log.i(TAG, "Removing stale cache file ${it.name}"); it.delete() }
    }

    /** Empties the cache folder and both cache tables, except the files of running downloads. */
    suspend fun emergencyClear() {
        cacheDir.listFiles()?.filter { !activeDownloads.containsKey(it.name.removeSuffix(".tmp")) }?.forEach { it.delete() }
        assetDao.deleteOrphans(activeDownloads.keys.toList())
        cacheMetadataDao.deleteOrphans(activeDownloads.keys.toList())
        Log.w(TAG, "Cache emergency-cleared")
    }

    private fun computeSha256(file: File): String {
        val md = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { stream ->
            val buffer = ByteArray(32 * 1024)
            var read: Int
            while (stream.read(buffer).also { read = it } != -1) {
                md.update(buffer, 0, read)
            }
        }
        // This gives 64 lowercase hex characters. The match against item.checksum is
        // case-sensitive.
        return md.digest().joinToString("") { "%02x".format(it) }
    }

    suspend fun download(item: PlaylistItem) {
        val request = Request.Builder().url(item.url).build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            // Closed here, or the error body would hold its connection.
            response.close()
            throw Exception("Download failed: HTTP ${response.code}")
        }

        val dest = File(cacheDir, item.assetId)
        // Writing to a .tmp name keeps a partial or unverified file from matching the direct
        // lookup in getCachedPath before it is checked and moved.
        val tmp = File(cacheDir, "${item.assetId}.tmp")

        try {
            val body = response.body
            val totalBytes = body?.contentLength() ?: -1L

            body?.byteStream()?.use { stream ->
                FileOutputStream(tmp).use { out ->
                    val buffer = ByteArray(32 * 1024)
                    var totalRead = 0L
                    var read: Int
                    var lastReportedAt = 0L
                    while (stream.read(buffer).also { read = it } != -1) {
                        out.write(buffer, 0, read)
                        totalRead += read
                        val now = System.currentTimeMillis()
                        // Progress updates at most once every 300 ms. It is skipped when
                        // Content-Length is unknown (-1) or 0, which also avoids dividing by zero.
                        // For example, 5 MB read of 10 MB gives 0.5.
                        if (totalBytes > 0 && now - lastReportedAt > 300) {
                            // Capped because the body can be longer than the declared length.
                            _downloadProgress.value = (totalRead.toFloat() / totalBytes).coerceAtMost(1f)
                            lastReportedAt = now
                        }
                    }
                }
            }
            _downloadProgress.value = 1f

            val hash = computeSha256(tmp)
            // A null checksum skips verification, but the computed hash is still stored.
            if (item.checksum != null && hash != item.checksum) {
                tmp.delete()
                throw Exception("Checksum mismatch: expected ${item.checksum}, got $hash")
            }

            // renameTo reports failure by returning false rather than throwing, so fall back to
            // copy-then-delete to still end with only the verified file at dest.
            if (!tmp.renameTo(dest)) { tmp.copyTo(dest, overwrite = true); tmp.delete() }

            assetDao.upsert(CachedAssetEntity(
                assetId = item.assetId,
                url = item.url,
                localPath = dest.absolutePath,
                checksum = hash,
                fileSize = dest.length(),
                verified = true
            ))
            Log.i(TAG, "Cached: ${item.name} (${dest.length() / 1024}KB)")
        } catch (e: Exception) {
            // Any failure resets progress, removes the temp file and rethrows, so
            // downloadWithRetry counts the attempt as failed.
            _downloadProgress.value = 0f
            tmp.delete()
            throw e
        }
    }

    /**
     * Lookups run in this order and the first non-empty file wins. runBlocking blocks the calling
     * thread for each database query, and a query failure falls through to the next source.
     */
    fun getCachedPath(assetId: String): String? {
        try {
            val dbEntity = runBlocking(Dispatchers.IO) { assetDao.getByAssetId(assetId) }
            if (dbEntity != null) {
                val f = File(dbEntity.localPath)
                if (f.exists() && f.length() > 0) return dbEntity.localPath
            }
        } catch (e: Exception) {}

        try {
            val metaEntity = runBlocking(Dispatchers.IO) { cacheMetadataDao.get(assetId) }
            if (metaEntity != null && !metaEntity.corruptionDetected) {
                val f = File(metaEntity.localPath)
                if (f.exists() && f.length() > 0) return metaEntity.localPath
            }
        } catch (e: Exception) {}

        val direct = File(cacheDir, assetId)
        if (direct.exists() && direct.length() > 0) return direct.absolutePath

        for (ext in listOf(".mp4", ".mov", ".jpg", ".jpeg", ".png", ".webp", ".pdf")) {
            val f = File(cacheDir, "$assetId$ext")
            if (f.exists() && f.length() > 0) return f.absolutePath
        }

        // HTML cache
        val htmlCacheFile = File(File(context.filesDir, "html_cache"), assetId)
        // Unlike the other sources, this file is accepted even when it is empty.
        if (htmlCacheFile.exists()) return htmlCacheFile.absolutePath

        // Fallback: asset_cache dir
        val fallback = File(File(context.filesDir, "asset_cache"), assetId)
        if (fallback.exists() && fallback.length() > 0) return fallback.absolutePath

        return null
    }

    private companion object {
        const val TAG = "AssetCache"
    }
}
