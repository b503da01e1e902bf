/*
 * Runs one screen's content sync. Each cycle fetches the device config, loads policies and diffs
 * the manifest against cached asset ids; it may activate the manifest at once, then stages it
 * through a transaction of up to three attempts, queues a purge of removed assets and evicts LRU
 * assets down to the policy limit. Progress, results and errors all go to the shared stateStore.
 * initialize must run first, since it sets the screen code that runSyncCycle and FETCH_CONFIG
 * tasks depend on. drainQueue executes tasks queued by cycles and hands failed ones back to the
 * queue.
 */
package app.sync

import android.util.Log
import app.runtime.Telemetry
import app.mellatia.native_player.data.local.ScreenConfigDao
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class SyncOrchestrator(
    private val configFetcher: DeviceConfigFetcher,
    val policyFetcher: PolicyFetcher,
    val manifestFetcher: PlaylistManifestFetcher,
    val downloadManager: MediaDownloader,
    val assetStore: AssetStore,
    val activationManager: ManifestActivator,
    private val rollbackManager: ConfigRollbackManager,
    private val versionManager: ConfigVersionManager,
    private val transactionFactory: TransactionStarter,
    private val journal: SyncJournal,
    private val syncQueue: SyncQueue,
    @JvmField val stateStore: SyncStateStore,
    private val screenConfigDao: ScreenConfigDao,
    private val telemetry: Telemetry
) {
    val stateFlow: StateFlow<SyncSnapshot> = stateStore.state
    val activationState = activationManager.activeManifest
    // The player reads the active manifest under these names too.
    val activeManifest = activationState
    val manifestFlow = activationState
    val latestManifestJson = activationState
    val state = activationState
    val settingsHolder get() = policyFetcher

    /**
     * Stays null until initialize; while null, runSyncCycle returns without doing anything and
     * FETCH_CONFIG tasks do nothing.
     */
    private var screenCode: String? = null
    var queueJob: Job? = null
    var cycleJob: Job? = null

    /**
     * Every exit reports to stateStore: complete with the elapsed time when nothing needs staging
     * or the commit succeeds, and fail on a null config, a failed transaction or any thrown
     * exception.
     */
    suspend fun runSyncCycle() {
        val code = screenCode ?: return
        // Start time for the durations passed to complete and to telemetry.
        val syncStart = System.currentTimeMillis()
        // Record when this sync attempt began
        val mutableState = stateStore.mutableState
        mutableState.value = mutableState.value.copy(lastSyncAttemptAt = System.currentTimeMillis())
        // Clears a block reason left by an earlier cycle; only the null-config branch below sets a
        // new one.
        stateStore.setSyncBlockReason(null)
        stateStore.log(LogLevel.INFO, SyncPhase.IDLE, "SYNC_STARTED", mapOf("screen_code" to code))
        try {
            Log.i("SyncOrchestrator", "executeSyncCycle: fetching config for code=$code")
            stateStore.log(LogLevel.INFO, SyncPhase.FETCHING_CONFIG, "MANIFEST_FETCH_STARTED", mapOf("screen_code" to code))
            val config = configFetcher.fetchManifest(code)
            // A null config marks the device offline and ends the cycle before policies or the
            // manifest are touched.
            if (config == null) {
                stateStore.setOnline(false)
                stateStore.fail("Config fetch returned null for code=$code")
                stateStore.setManifestFetchResult("failed")
                stateStore.log(LogLevel.ERROR, SyncPhase.FETCHING_CONFIG, "Config fetch FAILED (null) for code=$code — possible network or parse error", null)
                stateStore.setSyncBlockReason("unknown")
                Log.e("SyncOrchestrator", "executeSyncCycle: configFetcher.fetch() returned null!")
                return
            }
            Log.i("SyncOrchestrator", "executeSyncCycle: config fetched OK, manifest v${config.manifestVersion}")
            stateStore.setManifestFetchResult("succeeded:v${config.manifestVersion}")
            stateStore.log(LogLevel.INFO, SyncPhase.FETCHING_CONFIG, "MANIFEST_FETCH_SUCCEEDED", mapOf("manifest_version" to config.manifestVersion))
            stateStore.setOnline(true)

            // Policies are refreshed here so currentPolicies gives the new cache limit used for
            // eviction below.
            policyFetcher.fetchPolicies(config.playerConfig)
            // One snapshot of cached ids serves both the diff and the fast-path checks.
            val cachedAssetIds = downloadManager.listAssetIdsByLru()
            val manifestToProcess = config.fullManifest
            // The diff and the active version are read before the fast-path activates and caches
            // the manifest, so its new assets are still downloaded and verified below.
            val diff = manifestFetcher.diffManifest(manifestToProcess, cachedAssetIds)
            val currentVersion = versionManager.activeVersion

            if (manifestToProcess != null) {
                val hasItems = !manifestToProcess.playlist?.items.isNullOrEmpty()
                val current = activationManager.activeManifestFlow.value
                val currentHasPlaylist = !current?.playlist?.items.isNullOrEmpty()
                val versionChanged = current?.version != manifestToProcess.version

                // The fast-path is safe when every playlist asset is cached,
                // when nothing is playing yet, or when the playlist has no video
                val allControlledAssetsCached = manifestToProcess.playlist?.items?.all { item ->
                    cachedAssetIds.contains(item.assetId)
                } ?: true

                // An item counts as video if its type starts with "video" or its url ends in
                // ".mp4".
                val hasVideoAssets = manifestToProcess.playlist?.items?.any {
                    it.type.startsWith("video") || it.url.endsWith(".mp4")
                } ?: false
                // Counts every uncached item, whatever its type; the value is only logged.
                val missingAssetCount = manifestToProcess.playlist?.items?.count {
                    !cachedAssetIds.contains(it.assetId)
                } ?: 0

                // Example: the incoming manifest has items and the active one has a playlist at
                // the same version, so this is false and nothing is reactivated; with nothing
                // playing yet it is true.
                val shouldFastPath = hasItems && !(currentHasPlaylist && !versionChanged)
                // Example: a playlist is playing, the version changed and an uncached .mp4 item
                // exists, so all three terms are false and only the skip message is logged.
                val safeToFastPath = allControlledAssetsCached || !currentHasPlaylist || !hasVideoAssets

                if (shouldFastPath && safeToFastPath) {
                    Log.i("SyncOrchestrator", "Fast-path: activating manifest v${manifestToProcess.version} " +
                        "(allCached=$allControlledAssetsCached, hasVideo=$hasVideoAssets, " +
                        "currentHasPlaylist=$currentHasPlaylist)")
                    // The manifest is cached only after a successful activation, so initialize
                    // later restores only a manifest that was actually activated.
                    stateStore.markStarted()
                    val activated = activationManager.activate(manifestToProcess)
                    if (activated) {
                        stateStore.setActivationResult("success_fastpath:v${manifestToProcess.version}")
                        manifestFetcher.cacheManifest(manifestToProcess)
                    }
                } else if (shouldFastPath) {
                    Log.i("SyncOrchestrator", "Fast-path skipped: $missingAssetCount video assets not cached yet")
                }
            }

            // A null diff means there is nothing to stage, so the cycle completes here.
            if (diff == null) {
                stateStore.complete(System.currentTimeMillis() - syncStart)
                return
            }

            val newVersion = diff.manifest.version
            // Skips staging when the new version is already active or already staged.
            if (newVersion == currentVersion || newVersion == versionManager.stagedVersion) {
                stateStore.complete(System.currentTimeMillis() - syncStart)
                return
            }

            val txnOk = runTransaction(diff)
            if (!txnOk) {
                stateStore.fail("Transaction failed for v${diff.manifest.version}")
                return
            }

            if (diff.removedAssetIds.isNotEmpty()) {
                // Removed ids are comma-joined into the payload, and executeTask splits them back
                // apart for the purge.
                syncQueue.enqueue(SyncTask(
                    UUID.randomUUID().toString(),
                    TaskType.PURGE_CACHE,
                    TaskPriority.LOW,
                    mapOf("asset_ids" to diff.removedAssetIds.joinToString(",")),
                    0,
                    3,
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
                ))
            }

            val limitMb = policyFetcher.currentPolicies.maxCacheSizeMb.toLong()
            // Eviction runs on the IO dispatcher, after the commit, against the policy limit in
            // megabytes.
            withContext(Dispatchers.IO) { EvictLruAssets(limitMb, downloadManager).run() }

            stateStore.complete(System.currentTimeMillis() - syncStart)
            // The duration is measured again here, so it also includes the eviction time.
            telemetry.writeLog("info", "Transactional sync committed: v${diff.manifest.version}", "SYNC_TXN_COMMIT",
                mapOf("duration_ms" to (System.currentTimeMillis() - syncStart), "new_assets" to diff.newAssets.size, "removed" to diff.removedAssetIds.size))

        } catch (e: Exception) {
            // Errors from every step above end here, so failures never escape to the caller.
            stateStore.fail(e.message ?: "Unknown error")
            Log.e("SyncOrchestrator", "Sync cycle failed", e)
        }
    }

    /**
     * Returns true once all phases and the commit succeed. Each attempt begins a fresh transaction
     * for the manifest version. A retryable IntegrityException or any other exception on attempts
     * 1 or 2 rolls that transaction back and waits attempt × 5 seconds (5 s, then 10 s). A
     * non-retryable IntegrityException, or any failure on attempt 3, fails the transaction,
     * records the activation result and returns false.
     */
    suspend fun runTransaction(diff: ManifestDiff): Boolean {
        val manifest = diff.manifest
        var attempt = 1
        val maxAttempts = 3

        while (attempt <= maxAttempts) {
            val txn = transactionFactory.begin(manifest.version)
            // The id is exposed while the attempt runs and is cleared on every exit path below.
            stateStore.setTransactionId(txn.id)

            try {
                stateStore.log(LogLevel.INFO, SyncPhase.DOWNLOADING_ASSETS,
                    "TXN ${txn.id}: staging attempt $attempt/$maxAttempts for v${manifest.version}", null)

                // The phases run in this fixed order, from config through download and
                // verification to activation, and each receives this orchestrator.
                txn.runPhase(SyncCursor.CONFIG_FETCHED, emptyMap()) { ManifestRefreshJob(this, manifest).execute() }
                txn.runPhase(SyncCursor.POLICIES_FETCHED, mapOf("commands" to manifest.commands.size.toString()), ManifestCheckAction(manifest, this, null) as suspend () -> Unit)
                txn.runPhase(SyncCursor.ASSETS_DOWNLOADED, mapOf("new_count" to diff.newAssets.size.toString())) { ManifestDownloadTask(diff, this, manifest).run() }
                txn.runPhase(SyncCursor.ASSETS_VERIFIED, emptyMap()) { redownloadVerifier(manifest, this) }
                txn.runPhase(SyncCursor.COMMITTED, emptyMap()) { transactionalActivation(manifest, this) }
                txn.commit()

                stateStore.setTransactionId(null)
                // The state is reset only after the commit; failure paths leave it for
                // runSyncCycle to report.
                stateStore.reset()
                return true

            } catch (e: IntegrityException) {
                stateStore.log(LogLevel.ERROR, SyncPhase.ACTIVATING, "TXN ${txn.id}: phase failed: ${e.message}", null)
                if (e.retryable && attempt < maxAttempts) {
                    txn.rollback("Retryable failure: ${e.message}")
                    stateStore.setTransactionId(null)
                    delay(attempt * 5000L)
                    attempt++
                } else {
                    txn.fail(e.message ?: "Unknown phase error")
                    stateStore.setActivationResult("failed:${e.message ?: "unknown"}")
                    // A non-retryable integrity failure clears staging, whereas exhausting
                    // attempts on other errors calls rollback instead.
                    rollbackManager.clearStaging(e.message ?: "Phase failure")
                    stateStore.setTransactionId(null)
                    return false
                }
            } catch (e: Exception) {
                stateStore.log(LogLevel.ERROR, SyncPhase.ERROR, "TXN ${txn.id}: unexpected error: ${e.message}", null)
                if (attempt >= maxAttempts) {
                    txn.fail(e.message ?: "Unexpected error")
                    stateStore.setActivationResult("failed:${e.message ?: "unknown"}")
                    rollbackManager.rollback("All staging attempts failed: ${e.message}")
                    stateStore.setTransactionId(null)
                    return false
                }
                txn.rollback("Unexpected error: ${e.message}")
                stateStore.setTransactionId(null)
                delay(attempt * 5000L)
                attempt++
            }
        }
        return false
    }


    /** The poll loop (manifestPollLoop) and the queue drain, run in the caller's coroutine. */
    suspend fun runPollingLoop(intervalMs: Long) = coroutineScope { manifestPollLoop(this, this@SyncOrchestrator, intervalMs) }

    /**
     * Runs the queue processing that ActivationCoroutine drives for this orchestrator.
     */
    suspend fun runQueueProcessor() = ActivationCoroutine(this).run()

    suspend fun triggerForcedSync() = forceSync()

    suspend fun forceSync() {
        stateStore.log(LogLevel.INFO, SyncPhase.IDLE, "Force sync triggered", null)
        runSyncCycle()
    }

    /**
     * Runs until its coroutine is cancelled, checking for a ready task about once a second when
     * the queue is empty. A task leaves the in-flight set only when it runs without throwing;
     * otherwise it goes back through retry. CancellationException is rethrown so cancellation
     * stops the loop instead of being retried.
     */
    suspend fun drainQueue() {
        while (currentCoroutineContext().isActive) {
            val task = syncQueue.pollReady()
            if (task == null) {
                delay(1000)
                continue
            }
            try {
                executeTask(task)
                syncQueue.removeInFlight(task.id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                stateStore.log(LogLevel.WARN, SyncPhase.IDLE, "Queue task failed: ${task.type} — ${e.message}", null)
                syncQueue.retry(task)
            }
        }
    }

    /**
     * Unknown task types are only logged; because nothing throws, drainQueue treats them as done.
     */
    private suspend fun executeTask(task: SyncTask) {
        when (task.type) {
            TaskType.FETCH_CONFIG -> {
                // Fetches with the current screen code; the returned value is not used here.
                screenCode?.let { configFetcher.fetchManifest(it) }
            }
            TaskType.FETCH_PLAYLIST -> {
                forceSync()
            }
            TaskType.FETCH_POLICIES -> {
                // Does nothing when no manifest is active or it has no config.
                activationManager.activeManifestFlow.value?.config?.let {
                    policyFetcher.fetchPolicies(it)
                }
            }
            TaskType.PURGE_CACHE -> {
                // A missing or non-String payload yields an empty list, so no purge runs.
                val assetIds = (task.payload["asset_ids"] as? String)?.split(",") ?: emptyList()
                if (assetIds.isNotEmpty()) {
                    withContext(Dispatchers.IO) { AssetPurger(downloadManager, assetIds).purge() }
                }
            }
            TaskType.FLUSH_TELEMETRY -> {
                telemetry.forceFlush()
            }
            else -> stateStore.log(LogLevel.WARN, SyncPhase.IDLE, "Unknown queue task: ${task.type}", null)
        }
    }

    /**
     * The order matters: the code is set and the version and activation state are restored first,
     * so the cached manifest is activated only when nothing was restored. An interrupted
     * transaction found in the journal is then rolled back and its staging cleared.
     */
    suspend fun initialize(screenCode: String) {
        this.screenCode = screenCode
        versionManager.initialize()
        activationManager.restoreState()
        policyFetcher.loadCachedPolicies()

        // Activate the cached manifest if nothing is active yet
        val cachedManifest = manifestFetcher.loadCachedManifest()
        if (cachedManifest != null && activationManager.activeManifestFlow.value == null) {
            activationManager.activate(cachedManifest)
        }

        val interrupted = journal.recoverTxn()
        if (interrupted != null) {
            stateStore.log(LogLevel.WARN, SyncPhase.IDLE,
                "Recovering interrupted TXN ${interrupted.transactionId} (state=${interrupted.state})", null)
            journal.rollbackTxn("Crash recovery — rolling back interrupted transaction")
            rollbackManager.clearStaging("Crash recovery")
        }

        stateStore.log(LogLevel.INFO, SyncPhase.IDLE,
            "SyncOrchestrator initialized (code=$screenCode, active=${versionManager.activeVersion})", null)
    }
}
