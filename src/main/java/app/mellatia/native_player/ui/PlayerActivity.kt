package app.mellatia.native_player.ui

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import android.view.View
import androidx.activity.ComponentActivity
import app.cache.CacheManager
import playback.PlaybackEngine
import app.playback.PlaybackListener
import app.playback.PlaybackResources
import app.playback.SupabaseSyncHolder
import runtime.AssetCache
import app.runtime.AuditTrail
import runtime.CommandExecutor
import runtime.CrashReporter
import runtime.DeviceHardening
import app.runtime.DeviceHealthCollector
import runtime.DeviceIdentity
import app.runtime.DeviceUnenroller
import app.runtime.DiagnosticsReporter
import runtime.HdmiCecController
import app.runtime.HeartbeatBuilder
import app.runtime.HeartbeatWorker
import runtime.IncidentTracker
import runtime.KioskManager
import runtime.LocalScheduler
import runtime.LogManager
import app.runtime.ManifestSyncManager
import app.runtime.OtaManager
import app.runtime.PairingContext
import runtime.PolicyEngine
import runtime.PowerRecovery
import app.runtime.RemoteCommandHandler
import app.runtime.ScheduleEngine
import app.runtime.ScreenConfigRepository
import app.runtime.ScreenshotUploader2
import runtime.Telemetry
import app.supabase.SupabaseApi
import sync.SyncOrchestrator
import app.mellatia.native_player.data.local.PlaybackStateDao
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.model.PlayerManifest
import app.mellatia.native_player.watchdog.AppSentinel
import app.mellatia.native_player.watchdog.NetworkSentinel
import app.mellatia.native_player.watchdog.PlaybackSentinel
import app.mellatia.native_player.watchdog.RecoveryExecutor
import app.mellatia.native_player.watchdog.RenderSentinel
import app.mellatia.native_player.watchdog.SyncSentinel
import app.mellatia.player.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {
    lateinit var deviceHardening: DeviceHardening
    lateinit var kioskManager: KioskManager
    @Inject lateinit var powerRecovery: PowerRecovery
    @Inject lateinit var auditTrail: AuditTrail

    @Inject lateinit var commandExecutor: CommandExecutor
    @Inject lateinit var pairingManager: ScreenConfigRepository
    @Inject lateinit var syncOrchestrator: SyncOrchestrator

    @Inject lateinit var logManager: LogManager
    @Inject lateinit var telemetryCollector: HeartbeatBuilder
    @Inject lateinit var diagnosticsEngine: DiagnosticsReporter
    @Inject lateinit var deviceMonitor: DeviceHealthCollector
    @Inject lateinit var localScheduler: LocalScheduler

    @Inject lateinit var heartbeat: HeartbeatWorker
    @Inject lateinit var playbackStateDao: PlaybackStateDao
    @Inject lateinit var screenConfigDao: ScreenConfigDao
    @Inject lateinit var manifestSync: ManifestSyncManager
    @Inject lateinit var scheduleEngine: ScheduleEngine
    @Inject lateinit var assetCache: AssetCache
    @Inject lateinit var cacheManager: CacheManager

    @Inject lateinit var splitScreenManager: PlaybackResources
    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var supabaseApi: SupabaseApi
    @Inject lateinit var otaManager: OtaManager
    @Inject lateinit var crashReporter: CrashReporter
    @Inject lateinit var incidentTracker: IncidentTracker
    @Inject lateinit var policyEngine: PolicyEngine
    @Inject lateinit var deviceIdentity: DeviceIdentity

    // ═══════════════════════════════════════════════════════════════
    // 🛡️ SENTINEL COMPONENTS (External Watchdogs)
    // ═══════════════════════════════════════════════════════════════
    lateinit var appSentinel: AppSentinel
    lateinit var networkSentinel: NetworkSentinel
    lateinit var syncSentinel: SyncSentinel
    lateinit var playbackSentinel: PlaybackSentinel
    lateinit var renderSentinel: RenderSentinel
    lateinit var recoveryExecutor: RecoveryExecutor
    @Inject lateinit var screenshotService: ScreenshotUploader2
    @Inject lateinit var enrollmentManager: DeviceUnenroller
    @Inject lateinit var wallManager: SupabaseSyncHolder
    @Inject lateinit var hdmiCecController: HdmiCecController
    @Inject lateinit var okHttpClient: OkHttpClient

    internal var engine: PlaybackEngine? = null
    internal var isMaintenanceMode = false

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var isSafeMode = false
    private var activeScreenCode: String? = null
    private var syncInitialized = false
    private var syncStarted = false
    private var syncEnabled = true
    private var syncHealthJob: Job? = null
    private var lastPairingContext: PairingContext? = null
    private var downloadOverlayHideRunnable: Runnable? = null

    // ── Boot Phase Management ──────────────────────────────────
    private var bootPhase = 0
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val uiHandler = Handler(Looper.getMainLooper())

    // ── UI Heartbeat (proves main thread is responsive) ─────
    private val uiHeartbeatRunnable = object : Runnable {
        override fun run() {
            // appSentinel is not injected and must be assigned before this runnable is first
            // posted. Otherwise the access throws UninitializedPropertyAccessException.
            appSentinel.notifyUiAlive()
            // The runnable reposts itself every 2000 ms until it is removed from uiHandler. A
            // blocked main thread stops these notifications, and that gap is what the sentinel can
            // detect.
            uiHandler.postDelayed(this, UI_HEARTBEAT_INTERVAL_MS)
        }
    }

    // ── Render Heartbeat (proves GPU/frames are being drawn) ──
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // renderSentinel has the same assignment requirement as appSentinel.
            renderSentinel.notifyFrameRendered()
            // A frame callback fires only once, so it is registered again for the next frame. This
            // gives one notification per drawn frame.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    /**
     * Feed a manifest into the PlaybackEngine.
     * Extracts playlist items, schedule, and commands from the manifest.
     */
    fun feedManifestToEngine(manifest: PlayerManifest) {
        // A missing playlist is treated like an empty one and goes to the warning branch.
        val items = manifest.playlist?.items ?: emptyList()

        Log.i(TAG, "feedManifestToEngine: v${manifest.version}, playlist=${manifest.playlist?.id}, items=${items.size}")
        Log.i(TAG, "PLAYBACK_FEED_STARTED: version=${manifest.version}, playlist=${manifest.playlist?.id}, items=${items.size}")

        // 1. Apply orientation from manifest
        applyOrientation(manifest.screen.orientation)

        // 2. Feed slides to engine
        if (items.isNotEmpty()) {
            // A missing idle view yields null and is skipped. Any other failure here is swallowed,
            // so playback still loads.
            try { findViewById<View>(R.id.idle_view)?.visibility = View.GONE } catch (e: Throwable) {}
            
            // Populate telemetry context
            telemetryCollector.playlistId = manifest.playlist?.id
            telemetryCollector.playlistName = manifest.playlist?.name

            // Execute any commands in the manifest
            if (manifest.commands.isNotEmpty()) {
                // The scope runs on Dispatchers.Main, so this and the scheduler coroutine start
                // only after this method returns. loadPlaylist below therefore runs before any
                // manifest command is processed.
                scope.launch {
                    commandExecutor.processCommands(manifest.commands)
                }
            }

            // Update local scheduler
            scope.launch {
                localScheduler.schedules = manifest.schedule
                localScheduler.defaultPlaylistId = manifest.playlist?.id
                localScheduler.refreshSchedule()
            }

            // Current device policies from the sync orchestrator
            val updatedPolicies = syncOrchestrator.policyFetcher.devicePolicies
            
            // Without network the policy flag is forced off
            val hasInternet = isNetworkAvailable()
            // Connectivity is checked once per feed, so regaining or losing the network does not
            // change looping until the next manifest is fed.
            val appliedLoopPolicy = if (hasInternet) updatedPolicies.allowStreaming else false

            // A null engine skips the whole call, including the `engine!!` argument, so this
            // cannot throw. Only the two named fields change; the rest of the current config is
            // kept.
            engine?.updateConfig(engine!!.config.copy(
                maxConsecutiveErrors = updatedPolicies.maxConsecutiveErrors,
                loopPlaylist = appliedLoopPolicy
            )) 

            // The playlist id may be null; it is passed through as is.
            engine?.loadPlaylist(items, manifest.playlist?.id)
        } else {
            Log.w(TAG, "feedManifestToEngine: No items in playlist, nothing to play")
        }
    }

    companion object {
        private const val TAG = "PlayerActivity"
        private const val PHASE1_DELAY_MS = 500L
        private const val PHASE2_DELAY_MS = 2000L
        private const val PHASE3_DELAY_MS = 5000L
        private const val PHASE4_DELAY_MS = 10000L

        // ── Sentinel Configuration ──────────────────────────────────
        // UI heartbeat interval — posts to main looper to prove main thread responsiveness
        private const val UI_HEARTBEAT_INTERVAL_MS = 2000L
    }

}
