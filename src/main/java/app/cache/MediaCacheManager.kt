/*
 * Creates the `media_cache`, `media_temp` and `html_cache` directories when it is constructed, and
 * reports the state of the cache and the download queue. The state flows hold the active download
 * count and the progress for observers. `collectStats` reads the pending entries, the active
 * entries and the remaining bytes from the queue DAO, then adds the free disk space.
 */
package app.cache

import android.content.Context
import android.os.StatFs
import app.sync.AssetStore
import app.sync.SyncStateStore
import app.mellatia.native_player.data.local.CacheMetadataDao
import app.mellatia.native_player.data.local.DownloadQueueDao
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Semaphore
import okhttp3.OkHttpClient

private const val MAX_CONCURRENT = 3

class MediaCacheManager(context: Context,
                        val       queueDao: DownloadQueueDao,
                        val       metadataDao: CacheMetadataDao,
                        verifier: AssetStore,
                        client: OkHttpClient,
                        stateStore: SyncStateStore) {

    val   cacheDir             = File(context.cacheDir, "media_cache").also { it.mkdirs() }

    init {
        File(context.cacheDir, "media_temp").mkdirs()
        File(context.filesDir, "html_cache").mkdirs()
    }

    private val downloadSlots = Semaphore(MAX_CONCURRENT)

    private val _activeCount = MutableStateFlow(0)
    val activeCount = _activeCount

    private val _progress = MutableStateFlow(0f)
    val progress = _progress

    /**
     * The integer division by 1024 × 1024 drops any fraction, so 1,572,864 free bytes reports 1
     * MB. Any exception from `StatFs` reports 0 MB.
     */
    fun availableSpaceMb(): Long = try {
        val stat = StatFs(cacheDir.absolutePath)
        stat.availableBytes / (1024 * 1024)
    } catch (e: Exception) { 0L }

    suspend fun collectStats(): CacheStats {
        val pending = queueDao.getPending()
        val active  = queueDao.getActive()
        val size    = queueDao.getRemainingBytes()
        // A null remaining-byte total from the DAO counts as 0, and the pending and active counts
        // are the sizes of the returned lists.
        return CacheStats(size ?: 0L, pending.size, active.size, availableSpaceMb())
    }
}
