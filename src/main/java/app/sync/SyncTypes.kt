package app.sync

/** Stage of the sync engine, published in SyncSnapshot.phase and stamped on each log entry. */
enum class SyncPhase { IDLE, FETCHING_CONFIG, FETCHING_POLICIES, FETCHING_MANIFEST, DOWNLOADING_ASSETS, VERIFYING_ASSETS, ACTIVATING, ROLLING_BACK, ERROR }

enum class LogLevel { DEBUG, INFO, WARN, ERROR, FATAL }

/** Journaled position of a sync transaction; COMMITTED, ROLLED_BACK and FAILED are terminal. */
enum class SyncCursor { CREATED, CONFIG_FETCHED, POLICIES_FETCHED, ASSETS_DOWNLOADED, ASSETS_VERIFIED, COMMITTED, ROLLED_BACK, FAILED }

/** Work that SyncOrchestrator's queue drain runs. */
enum class TaskType { FETCH_CONFIG, FETCH_PLAYLIST, FETCH_POLICIES, PURGE_CACHE, FLUSH_TELEMETRY }

/** SyncQueue.pollReady takes the lowest level first. */
enum class TaskPriority(val level: Int) { LOW(2) }

/** Outcome of MediaDownloader.ensureAsset: Success, AlreadyCached or Failed. */
abstract class CacheResult

/** Failure of AssetStore.verifyAsset (MissingAsset, InvalidAsset); ValidAsset when it passes. */
abstract class AssetValidation

/** SyncStateStore.log with Kotlin names and no metadata by default. */
fun SyncStateStore.log(level: LogLevel, phase: SyncPhase, message: String, metadata: Map<String, Any?>? = null) =
    log(level, phase, message, metadata as Map<*, *>?)

/** SyncSnapshot with the named fields replaced, as a Kotlin data class copy. */
fun SyncSnapshot.copy(
    phase: SyncPhase = this.phase, transactionId: String? = this.transactionId, configVersion: String? = this.configVersion,
    stagedVersion: String? = this.stagedVersion, activeVersion: String? = this.activeVersion,
    downloadProgress: Float = this.downloadProgress, totalAssets: Int = this.totalAssets,
    downloadedAssets: Int = this.downloadedAssets, verifiedAssets: Int = this.verifiedAssets,
    failedAssets: Int = this.failedAssets, lastSyncAt: Long = this.lastSyncAt, lastSuccessAt: Long = this.lastSuccessAt,
    consecutiveFailures: Int = this.consecutiveFailures, isOnline: Boolean = this.isOnline,
    errorMessage: String? = this.errorMessage, syncDurationMs: Long = this.syncDurationMs,
    journalEntries: Int = this.journalEntries, syncBlockReason: String? = this.syncBlockReason,
    lastSyncAttemptAt: Long = this.lastSyncAttemptAt, lastSyncStartAt: Long = this.lastSyncStartAt,
    lastManifestFetchAt: Long = this.lastManifestFetchAt, lastManifestFetchResult: String? = this.lastManifestFetchResult,
    lastActivationAttemptAt: Long = this.lastActivationAttemptAt, lastActivationResult: String? = this.lastActivationResult,
) = SyncSnapshot(
    phase, transactionId, configVersion, stagedVersion, activeVersion, downloadProgress, totalAssets, downloadedAssets,
    verifiedAssets, failedAssets, lastSyncAt, lastSuccessAt, consecutiveFailures, isOnline, errorMessage, syncDurationMs,
    journalEntries, syncBlockReason, lastSyncAttemptAt, lastSyncStartAt, lastManifestFetchAt, lastManifestFetchResult,
    lastActivationAttemptAt, lastActivationResult,
)
