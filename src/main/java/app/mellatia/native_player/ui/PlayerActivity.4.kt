package app.mellatia.native_player.ui

import android.util.Log
import androidx.activity.ComponentActivity
import app.mellatia.native_player.data.local.PlaybackStateEntity
import app.cache.CacheManager
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import runtime.AssetCache
import app.runtime.AuditTrail
import runtime.CommandExecutor
import app.runtime.HeartbeatWorker
import app.runtime.PairingContext
import runtime.PairingManager
import app.runtime.RemoteCommandHandler
import app.sync.LogLevel
import sync.SyncOrchestrator
import app.sync.SyncPhase
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * PlayerActivity — Full-screen playback surface.
 *
 * Hosts the [PlaybackEngine] and starts the heartbeat and manifest polling loops.
 */
@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {

    // ── Hilt-Injected Dependencies ─────────────────────────────────────

    @Inject lateinit var syncOrchestrator: SyncOrchestrator

    @Inject lateinit var assetCache: AssetCache
    @Inject lateinit var auditTrail: AuditTrail
    @Inject lateinit var cacheManager: CacheManager
    @Inject lateinit var commandExecutor: CommandExecutor
    @Inject lateinit var heartbeat: HeartbeatWorker
    @Inject lateinit var pairingManager: PairingManager
    /**
     * SupervisorJob keeps one failing loop from cancelling the polling, queue and heartbeat loops
     * beside it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ── Internal References ───────────────────────────────────────────
    private var engine: PlaybackEngine? = null
    private var activeScreenCode: String? = null

    // ── Boot orchestration ─────────────────────────────────────────────
    private var syncInitialized = false
    private var syncEnabled = true
    private var syncStarted = false
    private var bootPhase: Int = 0

    // ── Safe mode ────────────────────────────────────────────────────────
    private var isSafeMode: Boolean = false

    private var lastPairingContext: PairingContext? = null

    // ── Offline resume ─────────────────────────────────────────────────

    /**
     * Feeds the cached manifest to the engine, reloading it from the local
     * database when none is held in memory.
     */
    private fun resumeFromCachedContent() {
        val activation = syncOrchestrator.activationState.value
        // An empty playlist counts as no cached content and takes the database reload path.
        if (activation != null && activation.playlist?.items?.isNotEmpty() == true) {
            Log.i("PlayerActivity", "OFFLINE_RESUME: Cached manifest found with ${activation.playlist?.items?.size} items — feeding to engine")
            // Adjust the engine config before feeding the cached content
            engine?.apply { 
                // Streaming is turned off before cached content is fed in.
                config = config.copy(enableStreaming = false)
            }
            feedManifestToEngine(activation)
        } else {
            Log.w("PlayerActivity", "OFFLINE_RESUME: No cached manifest in memory — attempting DB reload")
            // Try to reload from local database
            scope.launch(Dispatchers.IO) {
                try {
                    // Without a screen code there is nothing to reload, so the offline path ends
                    // silently.
                    val screenCode = activeScreenCode ?: return@launch
                    syncOrchestrator.initialize(screenCode)
                    
                    // Read after initialize so it reflects whatever that call loaded.
                    val reloadedManifest = syncOrchestrator.activationState.value
                    if (reloadedManifest != null && reloadedManifest.playlist?.items?.isNotEmpty() == true) {
                        // Feeding happens back on the main thread, matching the in-memory path.
                        withContext(Dispatchers.Main) { feedManifestToEngine(reloadedManifest)
                        }
                    } else {
                        Log.e("PlayerActivity", "OFFLINE_RESUME: No content available offline — showing idle screen")
                    }
                } catch (e: Throwable) {
                    Log.e("PlayerActivity", "OFFLINE_RESUME: DB reload failed", e)
                }
            }
        }
    }

    // ── Safe boot ──────────────────────────────────────────────────────

    /**
     * Executes a boot phase with failure isolation.
     * If the block throws, enters safe mode instead of crashing.
     */
    private suspend fun <T> runPhase(phase: Int, name: String, block: suspend () -> T): T? {
        return try {
            // Set before the block runs, so after a failure bootPhase names the phase that threw.
            bootPhase = phase
            Log.i("PlayerActivity", "Phase $phase: Starting $name")
            val result = block()
            Log.i("PlayerActivity", "Phase $phase: $name completed")
            result
        } catch (e: Throwable) {
            isSafeMode = true
            Log.e("PlayerActivity", "Phase $phase FAILED ($name) — entering safe mode", e)
            // Diagnostics writes are best effort; an error here must not escape and undo the
            // safe-mode fallback.
            try {
                val prefs = getSharedPreferences("boot_diagnostics", MODE_PRIVATE)
                prefs.edit()
                    .putInt("last_failed_phase", phase)
                    .putString("last_phase_error", "${e.javaClass.simpleName}: ${e.message}")
                    .putLong("last_phase_fail_time", System.currentTimeMillis())
                    .putBoolean("safe_mode", true)
                    .apply()
            } catch (_: Throwable) {}
            // Null marks failure, which callers cannot tell apart from a block that returned null
            // itself.
            null
        }
    }

    private suspend fun savePlaybackState() {
        // No engine or no snapshot means nothing is saved.
        val e = engine ?: return
        val snapshot = e.snapshotFlow?.value ?: return
        val dao = playbackStateDao
        dao.upsert(
            PlaybackStateEntity(
                playlistId = snapshot.playlistId,
                currentItemIndex = snapshot.currentItemIndex,
                positionMs = snapshot.positionMs
            )
        )
    }

    // ── Pairing & Sync ────────────────────────────────────────────────

    
    /**
     * Restores the pairing context and starts sync if ready.
     */
    private suspend fun startSyncIfReady(reason: String) {
        val pairingContext = try {
            withContext(Dispatchers.IO) {
                pairingManager.readPairingContext()
            }
        } catch (e: Throwable) {
            Log.e("PlayerActivity", "SYNC_ELIGIBILITY_CHECK: pairing restore failed", e)
            // A pairing read failure returns before the attempt time and eligibility log are
            // written.
            syncOrchestrator.stateStore.setSyncBlockReason("unknown")
            return
        }
        lastPairingContext = pairingContext

        val hasStorage = isStorageReady()
        val hasNetwork = isNetworkAvailable()
        // Sampled once before any jobs are launched below, so the markers and the start decision
        // see the same value.
        val jobActive = syncOrchestrator.cycleJob?.isActive == true
        
        // Readiness failures stop the start; later block reasons are only logged
        val readinessBlockReason: String? = when {
            !syncEnabled -> "runtime_not_ready"
            engine == null -> "runtime_not_ready"
            !syncInitialized -> "runtime_not_ready"
            !pairingContext.isPaired -> "pairing_not_active"
            pairingContext.screenCode.isNullOrBlank() -> "pairing_not_active"
            !hasStorage -> "storage_not_ready"
            !hasNetwork -> "network_unavailable"
            else -> null
        }

        // Consistent starting markers and detail
        val markers = mapOf(
            "isPaired" to pairingContext.isPaired,
            "screenId" to (pairingContext.screenId ?: ""),
            "tenantId" to (pairingContext.tenantId ?: ""),
            "authTokenPresent" to pairingContext.authTokenPresent,
            "storageReady" to hasStorage,
            "networkAvailable" to hasNetwork,
            "syncJobActive" to jobActive,
            "syncEnabled" to syncEnabled,
            "currentSyncPhase" to syncOrchestrator.stateFlow.value.phase.name.lowercase()
        )

        var blockReason = readinessBlockReason

        if (blockReason == null && (pairingContext.screenId.isNullOrBlank())) {
            blockReason = "screen_id_missing"
        }

        // Counts as a duplicate only when this activity started the loops itself; a cycle job
        // launched elsewhere is not reported this way.
        if (blockReason == null && jobActive && syncStarted) {
            blockReason = "sync_job_already_active"
        }

        val stateStore = syncOrchestrator.stateStore
        val state = stateStore.mutableState
        // Every request stamps the attempt time, including requests that end up blocked.
        state.value = state.value.copy(lastSyncAttemptAt = System.currentTimeMillis())
        stateStore.log(LogLevel.INFO, SyncPhase.IDLE, "SYNC_START_REQUESTED", mapOf("reason" to reason))
        stateStore.setSyncBlockReason(blockReason)

        val level = if (blockReason == null) LogLevel.INFO else LogLevel.WARN
        stateStore.log(
            level, SyncPhase.IDLE, "SYNC_ELIGIBILITY_CHECK",
            markers + mapOf("reason" to reason, "sync_block_reason" to (blockReason ?: "none"))
        )

        // Only readiness failures stop here; screen_id_missing and sync_job_already_active are
        // recorded as the block reason, yet loops may still start and forceSync still runs.
        if (readinessBlockReason != null) return

        // Kept so resumeFromCachedContent can reinitialize from the database later.
        val screenCode = pairingContext.screenCode ?: activeScreenCode ?: return
        this.activeScreenCode = screenCode

        // Once all readiness is met, start remote sync loops if not active
        if (!jobActive) {
            val manifest = syncOrchestrator.activationState.value
            // Defaults are 60 s polling and 30 s heartbeat, i.e. 60_000 ms and 30_000 ms;
            // converting to Long before multiplying keeps large second values from overflowing
            // Int.
            val pollIntervalMs = (manifest?.config?.manifestPollIntervalS ?: 60).toLong() * 1000L
            val heartbeatIntervalMs = (manifest?.config?.heartbeatIntervalS ?: 30).toLong() * 1000L
            
            // Cancel before reassigning so a stale job never keeps running beside the new one.
            syncOrchestrator.cycleJob?.cancel()
            syncOrchestrator.cycleJob = scope.launch { syncOrchestrator.runPollingLoop(pollIntervalMs) }
            syncOrchestrator.queueJob?.cancel()
            syncOrchestrator.queueJob = scope.launch { syncOrchestrator.runQueueProcessor() }
            syncOrchestrator.stateStore.log(
                LogLevel.INFO,
                SyncPhase.IDLE,
                "SYNC_STARTED",
                mapOf(
                    "interval_ms" to pollIntervalMs,
                    "queue_processor_started" to true
                )
            )

            heartbeat.intervalMs = heartbeatIntervalMs
            // The new heartbeat loop starts with a clean failure count.
            heartbeat.failureCount = 0
            heartbeat.job?.cancel()
            heartbeat.job = scope.launch { heartbeat.runHeartbeatLoop() }
            syncStarted = true
        }

        Log.i("PlayerActivity", "SYNC_START_REQUESTED: reason=$reason, screenCode=$screenCode")
        syncOrchestrator.forceSync()
    }

    
    private suspend fun uploadCrashDataIfAny() {
        crashReporter.upload()
    }
}
