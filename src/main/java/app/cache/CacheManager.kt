/*
 * Keeps two on-disk caches and their metadata rows in step, and publishes a summary of them
 * through a StateFlow. The integrity scan first copies in rows from the sync engine's asset table
 * that have no metadata row yet. It then checks each file and only marks rows corrupt; it deletes
 * nothing on disk. Retention acts on those marks: it deletes corrupt, expired and orphaned
 * entries, then evicts in the DAO's evictable order when over the size cap or when free space is
 * low, skipping protected ids. So a scan must run before retention for newly found corruption to
 * be removed, and every public operation ends by refreshing the state flow.
 */
package app.cache

import android.content.Context
import app.sync.AssetStore
import app.sync.LogLevel
import app.sync.SyncPhase
import app.sync.SyncStateStore
import app.sync.computeChecksum
import app.mellatia.native_player.data.local.CacheMetadataDao
import app.mellatia.native_player.data.local.CacheMetadataEntity
import app.mellatia.native_player.data.local.DownloadQueueDao
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Cache lifecycle manager.
 *
 * - Stores: mediaCache (media segments), htmlCache (HTML bundles)
 * - Maintains: LRU metadata, per-asset metadata, checksums, TTL
 * - Enforces retention: corrupt → expired → orphan → LRU → low-space
 * - Runs an integrity scan that validates files against their stored checksums
 */
class CacheManager(
    private val context: Context,
    private val cacheMetadataDao: CacheMetadataDao,
    private val downloadQueueDao: DownloadQueueDao,
    private val downloader: MediaCacheManager,
    private val verifier: AssetStore,
    private val stateStore: SyncStateStore,
) {

    /**
     * Lives under the app cache directory, which Android may clear on its own when storage runs
     * low; the HTML bundles below sit in filesDir, which it does not clear.
     */
    val mediaCacheDir = File(context.cacheDir, "media_cache")
    val htmlCacheDir = File(context.filesDir, "html_cache")

    // ── State tracking ──
    private val _state = MutableStateFlow(CacheState(0L, 500L, 0, 0, 0L, 0, 0, 0, false))
    /**
     * Read-only view of the state, so outside callers cannot replace the value; only updateState
     * writes it.
     */
    val state: StateFlow<CacheState> = _state

    var job: Job? = null

    // Cache size cap in MB
    private val maxCacheSizeMb = 500L

    /**
     * Clear all cache.
     */
    suspend fun clearAll() {
        // The directories are recreated right after deletion, so later downloads can write into
        // them without creating them first.
        mediaCacheDir.deleteRecursively()
        mediaCacheDir.mkdirs()
        htmlCacheDir.deleteRecursively()
        htmlCacheDir.mkdirs()

        // Purge metadata for all assets
        val allAssets = cacheMetadataDao.getAllByLru()
        // Rows are deleted one at a time, in the order getAllByLru returns them.
        for (asset in allAssets) {
            cacheMetadataDao.delete(asset)
        }

        stateStore.log(LogLevel.WARN, SyncPhase.IDLE, "Full cache clear executed", null)
        updateState()
    }

    /**
     * Delete specific asset from cache. Returns the number of bytes freed.
     */
    suspend fun deleteEntry(asset: CacheMetadataEntity): Long {
        // Size is measured before deletion, because after deletion the path no longer exists and
        // nothing could be measured.
        val file = File(asset.localPath)
        val freed = if (file.isDirectory) file.walkTopDown().sumOf { it.length() } else file.length()
        file.deleteRecursively()
        // The metadata row is deleted even if deleting the file or directory fails, so the
        // returned byte count is an estimate.
        cacheMetadataDao.delete(asset)
        return freed
    }

    /**
     * IntegrityChecker — validate cached files against metadata checksums.
     */
    suspend fun runIntegrityScan(): IntegrityReport {
        stateStore.log(LogLevel.INFO, SyncPhase.VERIFYING_ASSETS, "Starting integrity scan", null)
        val startTime = System.currentTimeMillis()
        // Assets the sync engine cached get their metadata row here, so the scan covers them.
        for (cached in verifier.assetDao.getAllSortedByLru()) {
            // Only missing rows are inserted, so integrity flags already stored for known assets
            // are kept.
            if (cacheMetadataDao.get(cached.assetId) == null) {
                cacheMetadataDao.upsert(CacheMetadataEntity(cached.assetId, cached.localPath, cached.checksum, cached.fileSize, null))
            }
        }
        // Read after the backfill, so the rows just inserted are scanned in this same pass.
        val assets = cacheMetadataDao.getAllByLru()

        var valid = 0
        var corrupted = 0
        var missing = 0

        for (asset in assets) {
            val file = File(asset.localPath)
            if (!file.exists()) {
                // A row whose file is gone is dropped here and reported as orphansRemoved, not as
                // corrupted.
                cacheMetadataDao.delete(asset)
                missing++
                continue
            }

            // If checksum available, verify
            if (asset.checksum != null) {
                // Hashes the whole file, so the scan's duration grows with the total size of the
                // cache.
                val currentChecksum = verifier.computeChecksum(file)
                if (currentChecksum != asset.checksum) {
                    // Checksum mismatch — corruption detected
                    cacheMetadataDao.updateIntegrity(asset.assetId, true)
                    // The file stays on disk; the next enforceRetention call deletes it through
                    // getCorrupted.
                    corrupted++
                    stateStore.log(
                        LogLevel.ERROR,
                        SyncPhase.VERIFYING_ASSETS,
                        "Corruption detected: ${asset.assetId}",
                        null,
                    )
                } else {
                    cacheMetadataDao.updateIntegrity(asset.assetId, false)
                    valid++
                }
            } else {
                // No checksum — basic validity check
                if (file.canRead() && file.length() > 0) {
                    cacheMetadataDao.updateIntegrity(asset.assetId, false)
                    valid++
                } else {
                    // A file with no stored checksum is flagged corrupt if it is unreadable or has
                    // zero length.
                    cacheMetadataDao.updateIntegrity(asset.assetId, true)
                    corrupted++
                }
            }
        }

        val scanDuration = System.currentTimeMillis() - startTime
        val report = IntegrityReport(
            totalScanned = assets.size,
            valid = valid,
            corrupted = corrupted,
            scanDurationMs = scanDuration,
            orphansRemoved = missing,
        )

        stateStore.log(
            LogLevel.INFO,
            SyncPhase.VERIFYING_ASSETS,
            "Integrity scan complete: $valid/${assets.size} OK, $corrupted corrupted, $missing missing (${scanDuration}ms)",
            null,
        )

        updateState()
        return report
    }

    /**
     * Retention pass: removes corrupted, expired and orphaned assets, evicts by LRU
     * when over the cap, and evicts aggressively when disk space is critically low.
     * Assets in [protectedAssetIds] are never evicted by LRU or low-space eviction.
     */
    suspend fun enforceRetention(protectedAssetIds: Set<String>) {
        val startTime = System.currentTimeMillis()
        var freedBytes = 0L
        var removed = 0

        // Corrupt, expired and orphaned entries are removed first, so that only what is left
        // counts toward the size check below.
        for (asset in cacheMetadataDao.getCorrupted()) {
            freedBytes += deleteEntry(asset)
            removed++
        }

        for (asset in cacheMetadataDao.getExpired()) {
            freedBytes += deleteEntry(asset)
            removed++
        }

        // The protected ids are handed to the DAO here, so its query decides which rows count as
        // orphans.
        for (asset in cacheMetadataDao.getOrphans(protectedAssetIds.toList())) {
            freedBytes += deleteEntry(asset)
            removed++
        }

        // LRU eviction down to 80% of the cap
        val totalSize = cacheMetadataDao.getTotalSize() ?: 0L
        // Integer MiB division, so eviction starts only at 501 MiB or more, which is 525,336,576
        // bytes. The target is 500*1024*1024*8/10 = 419,430,400 bytes (400 MiB), and it is
        // measured from the fileSize values in the metadata.
        if (totalSize / 1048576 > maxCacheSizeMb) {
            val evictable = cacheMetadataDao.getEvictable()
            var currentSize = cacheMetadataDao.getTotalSize() ?: 0L
            val targetSize = maxCacheSizeMb * 1024 * 1024 * 8 / 10
            for (asset in evictable) {
                if (currentSize <= targetSize) break
                // Skipped protected entries do not lower currentSize, so eviction keeps going
                // through the rest of the list.
                if (!protectedAssetIds.contains(asset.assetId)) {
                    freedBytes += deleteEntry(asset)
                    currentSize -= asset.fileSize
                    removed++
                }
            }
        }

        // Low disk space: evict until more than 100 MB are free
        if (downloader.availableSpaceMb() < 50L) {
            // Free space is read again before each eviction, so eviction stops once more than 100
            // MB are free or when the evictable list runs out, whichever comes first.
            stateStore.log(LogLevel.WARN, SyncPhase.IDLE, "EMERGENCY: Disk critically low, aggressive eviction", null)
            for (asset in cacheMetadataDao.getEvictable()) {
                if (downloader.availableSpaceMb() > 100L) break
                if (!protectedAssetIds.contains(asset.assetId)) {
                    freedBytes += deleteEntry(asset)
                    removed++
                }
            }
        }

        // Remove temp files older than one hour
        val tempDir = File(context.cacheDir, "media_temp")
        if (tempDir.exists()) {
            val cutoff = System.currentTimeMillis() - 3600000
            val files = tempDir.listFiles()
            if (files != null) {
                // Only the direct children of the temp directory are checked; anything last
                // modified more than one hour ago is deleted.
                for (file in files) {
                    if (file.lastModified() < cutoff) {
                        file.delete()
                    }
                }
            }
        }

        val duration = System.currentTimeMillis() - startTime
        // Whole MiB, rounded down: 1.5 MiB freed is logged as 1.
        val freedMb = freedBytes / 1048576
        stateStore.log(
            LogLevel.INFO,
            SyncPhase.IDLE,
            "Retention complete: removed $removed assets, freed ${freedMb}MB in ${duration}ms",
            mapOf(
                "removed" to removed,
                "freed_mb" to freedMb,
                "duration_ms" to duration,
            ),
        )

        updateState()
    }

    /** Integrity scan now and then every [intervalMillis] (PeriodicSweep.kt), until cancelled. */
    suspend fun periodicSweep(intervalMillis: Long) = coroutineScope { periodicSweep(this@CacheManager, intervalMillis) }

    /**
     * Rebuilds the whole CacheState from the DAO and the downloader every time it runs, so no
     * running totals are carried between calls.
     */
    suspend fun updateState() {
        val totalSize = cacheMetadataDao.getTotalSize() ?: 0L
        val assetCount = cacheMetadataDao.count()
        val corruptedCount = cacheMetadataDao.getCorrupted().size
        val freeSpaceMb = downloader.availableSpaceMb()
        val stats = downloader.collectStats()
        // Usage is a share of the byte cap. For example, 262,144,000 bytes * 100 / 524,288,000 =
        // 50 percent. It can go above 100 percent.
        val usagePercent = if (maxCacheSizeMb > 0L) {
            (totalSize * 100 / (maxCacheSizeMb * 1024 * 1024)).toInt()
        } else {
            0
        }
        // The last argument is the low-space flag, and it uses the same 50 MB threshold that
        // starts emergency eviction in enforceRetention.
        _state.value = CacheState(
            totalSize / 1048576,
            maxCacheSizeMb,
            assetCount,
            corruptedCount,
            freeSpaceMb,
            stats.queued,
            stats.active,
            usagePercent,
            freeSpaceMb < 50L,
        )
    }
}
