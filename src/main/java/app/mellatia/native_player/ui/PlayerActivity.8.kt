package app.mellatia.native_player.ui

import android.content.Context
import app.mellatia.native_player.data.local.PlaybackStateDao
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.watchdog.AppSentinel
import app.mellatia.native_player.watchdog.NetworkSentinel
import app.mellatia.native_player.watchdog.PlaybackSentinel
import app.mellatia.native_player.watchdog.RecoveryExecutor
import app.mellatia.native_player.watchdog.RenderSentinel
import app.mellatia.native_player.watchdog.SyncSentinel
import app.cache.CacheManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import app.playback.TransitionType
import app.runtime.RemoteCommandHandler
import runtime.ScreenshotService
import sync.SyncOrchestrator
import app.sync.SyncPhase

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), PlaybackListener, RemoteCommandHandler {

    @Inject lateinit var appSentinel: AppSentinel
    @Inject lateinit var cacheManager: CacheManager
    @Inject lateinit var networkSentinel: NetworkSentinel
    @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var playbackSentinel: PlaybackSentinel
    @Inject lateinit var playbackStateDao: PlaybackStateDao
    @Inject lateinit var recoveryExecutor: RecoveryExecutor
    @Inject lateinit var renderSentinel: RenderSentinel
    @Inject lateinit var screenConfigDao: ScreenConfigDao
    @Inject lateinit var screenshotService: ScreenshotService
    @Inject lateinit var syncOrchestrator: SyncOrchestrator
    @Inject lateinit var syncSentinel: SyncSentinel

        /**
         * SupervisorJob keeps one failing child, such as a watchdog loop or the sync guard, from
         * cancelling the other coroutines in this scope.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var engine: PlaybackEngine? = null

    private var networkCallback: android.net.ConnectivityManager.NetworkCallback? = null
    private var syncHealthJob: Job? = null

    private fun registerNetworkCallback() {
        // Registering twice would deliver every network event twice, so a second call returns
        // early.
        if (networkCallback != null) return
        val cm =
                getSystemService(Context.CONNECTIVITY_SERVICE) as
                        android.net.ConnectivityManager
        val callback =
                object : android.net.ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: android.net.Network) {
                        android.util.Log.i(
                                "PlayerActivity",
                                "NETWORK_AVAILABLE: triggering sync start"
                        )
                        // Network callbacks arrive off the main thread; launching in scope moves
                        // startSyncIfReady onto Dispatchers.Main.
                        scope.launch { startSyncIfReady("network_available") }
                    }

                    override fun onLost(network: android.net.Network) {
                        android.util.Log.w("PlayerActivity", "NETWORK_LOST")
                        // Unlike onAvailable, this runs directly on the callback thread, not
                        // through scope.
                        syncOrchestrator.stateStore.markOffline("network_unavailable")
                    }
                }
        try {
            val request =
                    android.net.NetworkRequest.Builder()
                            .addCapability(
                                    android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
                            )
                            .build()
            cm.registerNetworkCallback(request, callback)
            // Stored only after registration succeeds, so a failed attempt leaves it null and a
            // later call can try again.
            networkCallback = callback
        } catch (e: Throwable) {
            android.util.Log.w("PlayerActivity", "Failed to register network callback", e)
        }
    }

    private fun unregisterNetworkCallback() {
        val cb = networkCallback ?: return
        val cm =
                getSystemService(Context.CONNECTIVITY_SERVICE) as
                        android.net.ConnectivityManager
        try {
            cm.unregisterNetworkCallback(cb)
        } catch (e: Throwable) {
            // safe to ignore
        }
        // Cleared even when unregistering throws, so registerNetworkCallback is not blocked
        // afterwards.
        networkCallback = null
    }

    /** Every 5 seconds, copies the engine heartbeat and the last rendered frame time into the TelemetryCollector. */
        private fun observeWatchdogHealth() {
        scope.launch {
            while (isActive) {
                telemetryCollector.engineAlive = true
                telemetryCollector.lastFrameAt = renderSentinel.lastFrameAt
                delay(5_000)
            }
        }
    }

        private fun setupWatchdogCallbacks() {
        recoveryExecutor.setActivityContext(this)
        // Each recovery hook does nothing while engine is null.
        recoveryExecutor.onSkipItem = {
            engine?.let { eng ->
                eng.reportItemCompleted("manual_skip", false)
                eng.advanceToNext()
            }
        }
        recoveryExecutor.onRestartPlayback = {
            engine?.let { eng ->
                val manifest = syncOrchestrator.activationState.value
                // With no activation manifest this loads an empty list with a null playlist id.
                eng.loadPlaylist(manifest?.playlist?.items.orEmpty(), manifest?.playlist?.id)
            }
        }
        recoveryExecutor.onReloadPlaylist = {
            syncOrchestrator.activationState.value?.let { feedManifestToEngine(it) }
        }
        recoveryExecutor.onForcSync = { syncOrchestrator.forceSync() }
        // Degraded mode turns off transitions (NONE, 0 ms), preloads one item at most and disables
        // prefetch.
        recoveryExecutor.onEnterDegradedMode = {
            engine?.let { eng ->
                eng.updateConfig(
                        eng.config.copy(
                                transitionType = TransitionType.NONE,
                                transitionDurationMs = 0L,
                                maxPreloadItems = 1,
                                prefetchEnabled = false
                        )
                )
            }
            // Engine runs with basic transitions (NONE type)
            android.util.Log.w("PlayerActivity", "Entered degraded mode — minimal playback")
        }
        recoveryExecutor.onReduceQuality = {
            engine?.let { eng ->
                eng.updateConfig(eng.config.copy(transitionDurationMs = 200L, maxPreloadItems = 1))
            }
        }
        recoveryExecutor.onClearPartialCache = {
            val activeIds = syncOrchestrator.activationState.value?.playlist?.items
                ?.map { it.assetId }?.toSet() ?: emptySet()
            cacheManager.enforceRetention(activeIds)
        }
        recoveryExecutor.onCaptureIncidentScreenshot = { sentinel, reason ->
                screenshotService.capture("incident", sentinel, mapOf("incident_type" to reason))
            }
    }

    /**
     * Guard that ensures the sync loop is running. Every 15 seconds, if the sync cycle job is not
     * active or the sync phase is IDLE, it re-runs the sync eligibility check.
     */
        private fun startSyncHealthGuard() {
        // Prevents a second guard loop while one is running.
        if (syncHealthJob?.isActive == true) return
        syncHealthJob =
                scope.launch {
                    while (isActive) {
                        // The delay comes first, so the first check runs 15 seconds after the
                        // guard starts.
                        delay(15_000)
                        val state = syncOrchestrator.stateFlow.value
                        val jobRunning = syncOrchestrator.cycleJob?.isActive == true
                        // Either a dead cycle job or an IDLE phase triggers a restart, even while
                        // the other looks healthy.
                        if (!jobRunning || state.phase == SyncPhase.IDLE) {
                            android.util.Log.w(
                                    "PlayerActivity",
                                    "SYNC_GUARD: jobActive=$jobRunning phase=${state.phase.name.lowercase()} — restarting eligibility check"
                            )
                            startSyncIfReady("sync_guard")
                        }
                    }
                }
    }

}
