package app.cache

/** What CacheManager publishes after each scan, retention pass or clear. */
data class CacheState(
    val totalSizeMb: Long,
    val maxSizeMb: Long,
    val assetCount: Int,
    val corruptedCount: Int,
    val freeSpaceMb: Long,
    val queued: Int,
    val active: Int,
    val usagePercent: Int,
    val lowSpace: Boolean,
)

data class IntegrityReport(
    val totalScanned: Int,
    val valid: Int,
    val corrupted: Int,
    val scanDurationMs: Long,
    val orphansRemoved: Int,
)

/** Download queue figures from MediaCacheManager.collectStats. */
data class CacheStats(val remainingBytes: Long, val queued: Int, val active: Int, val freeSpaceMb: Long)
