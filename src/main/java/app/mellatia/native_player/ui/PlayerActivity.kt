/*
 * Runs a kiosk media player screen: it boots in timed phases, drives a PlaybackEngine from synced
 * manifests and schedules, and answers remote commands and playback callbacks. onCreate shows the
 * idle view, checks pairing, then runs four phases through runPhase, each isolated so that a throw
 * marks safe mode and the next phase still runs. Phase 1 builds the engine and its views, phase 2
 * starts sync and the manifest observers, phase 3 starts the flush loops, schedulers and watchdog
 * heartbeats, and phase 4 handles the crash flush, OTA, power recovery and audits. Manifests flow
 * from the sync orchestrator's flows into feedManifestToEngine and on to the engine. Every
 * coroutine shares one Main-dispatched scope, which onDestroy cancels after stopping each job it
 * stored.
 */
package app.mellatia.native_player.ui

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.util.Log
import android.view.Choreographer
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import app.cache.CacheManager
import app.mellatia.native_player.data.local.PendingPopEntity
import app.mellatia.native_player.data.local.PlaybackStateDao
import app.mellatia.native_player.data.local.PlaybackStateEntity
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.local.ScreenConfigEntity
import app.mellatia.native_player.data.model.PlayerManifest
import app.mellatia.native_player.data.model.PlaylistItem
import app.mellatia.native_player.data.model.PopEntry
import app.mellatia.native_player.watchdog.AppSentinel
import app.mellatia.native_player.watchdog.NetworkSentinel
import app.mellatia.native_player.watchdog.PlaybackSentinel
import app.mellatia.native_player.watchdog.RecoveryExecutor
import app.mellatia.native_player.watchdog.RenderSentinel
import app.mellatia.native_player.watchdog.SyncSentinel
import app.mellatia.native_player.watchdog.WatchdogOrchestrator
import app.mellatia.native_player.service.WatchdogService
import app.mellatia.player.R
import app.playback.PlaybackConfig
import app.playback.PlaybackController
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import app.playback.SplitScreenManager
import app.playback.PlaybackState
import app.playback.PlaybackWebViewClient
import app.playback.WallManager
import app.playback.TransitionType
import app.playback.YouTubeJsBridge
import app.playback.wallPoller
import app.runtime.AssetCache
import app.runtime.AuditTrail
import app.runtime.CommandExecutor
import app.runtime.CrashReporter
import app.runtime.DeviceHardening
import app.runtime.DeviceHealthCollector
import app.runtime.DeviceIdentity
import app.runtime.DeviceUnenroller
import app.runtime.DiagnosticsReporter
import app.runtime.EnrollmentWriter
import app.runtime.HdmiCecController
import app.runtime.HealthStatus
import app.runtime.Heartbeat
import app.runtime.HeartbeatBuilder
import app.runtime.IncidentTracker
import app.runtime.KioskManager
import app.runtime.LocalScheduler
import app.runtime.LogCategory
import app.runtime.LogFlushLoop
import app.runtime.LogLevel
import app.runtime.LogManager
import app.runtime.ManifestSyncManager
import app.runtime.OtaCheckRunner
import app.runtime.OtaRepository
import app.runtime.PairingContext
import app.runtime.DevicePolicy
import app.runtime.PolicyEngine
import app.runtime.PopFlushLoop
import app.runtime.PowerRecovery
import app.runtime.RemoteCommandHandler
import app.runtime.ScheduleEngine
import app.runtime.ScreenConfigRepository
import app.runtime.ScreenshotUploader
import app.runtime.Telemetry
import app.runtime.restorePairing
import app.runtime.schedulePoller
import app.supabase.SupabaseApi
import app.sync.LogLevel as SyncLogLevel
import app.sync.SyncOrchestrator
import app.sync.SyncPhase
import app.sync.copy
import dagger.hilt.android.AndroidEntryPoint
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), RemoteCommandHandler, PlaybackListener {
    /**
     * deviceHardening.audit feeds the phase-4 security log; kioskManager is locked in phase 1 and
     * its kioskActive and kioskLevel are read and reset by onKioskToggle.
     */
    @Inject lateinit var deviceHardening: DeviceHardening
    @Inject lateinit var kioskManager: KioskManager
    @Inject lateinit var powerRecovery: PowerRecovery
    @Inject lateinit var auditTrail: AuditTrail

    @Inject lateinit var commandExecutor: CommandExecutor
    /**
     * restorePairing on this repository yields the PairingContext that gates both the boot in
     * onCreate and every sync start in startSyncIfReady.
     */
    @Inject lateinit var pairingManager: ScreenConfigRepository
    /**
     * Owns the sync jobs, state store and manifest flows; this activity launches its polling and
     * queue loops and stores the jobs back on it so later calls can cancel or check them.
     */
    @Inject lateinit var syncOrchestrator: SyncOrchestrator

    @Inject lateinit var logManager: LogManager
    /**
     * Receives playlist ids and names, heartbeat times, engine liveness and frame times from the
     * playback, schedule and watchdog code here, and is handed to the diagnostics commands.
     */
    @Inject lateinit var telemetryCollector: HeartbeatBuilder
    @Inject lateinit var diagnosticsEngine: DiagnosticsReporter
    @Inject lateinit var deviceMonitor: DeviceHealthCollector
    @Inject lateinit var localScheduler: LocalScheduler

    @Inject lateinit var heartbeat: Heartbeat
    @Inject lateinit var playbackStateDao: PlaybackStateDao
    @Inject lateinit var screenConfigDao: ScreenConfigDao
    /**
     * Its manifest flow carries command lists for commandExecutor, and onItemStarted writes the
     * current item id into it.
     */
    @Inject lateinit var manifestSync: ManifestSyncManager
    @Inject lateinit var scheduleEngine: ScheduleEngine
    @Inject lateinit var assetCache: AssetCache
    @Inject lateinit var cacheManager: CacheManager

    @Inject lateinit var splitScreenManager: SplitScreenManager
    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var supabaseApi: SupabaseApi
    @Inject lateinit var otaManager: OtaRepository
    @Inject lateinit var crashReporter: CrashReporter
    @Inject lateinit var incidentTracker: IncidentTracker
    @Inject lateinit var policyEngine: PolicyEngine
    @Inject lateinit var deviceIdentity: DeviceIdentity

    // ═══════════════════════════════════════════════════════════════
    // 🛡️ SENTINEL COMPONENTS (External Watchdogs)
    // ═══════════════════════════════════════════════════════════════
    @Inject lateinit var appSentinel: AppSentinel
    @Inject lateinit var networkSentinel: NetworkSentinel
    @Inject lateinit var syncSentinel: SyncSentinel
    @Inject lateinit var playbackSentinel: PlaybackSentinel
    @Inject lateinit var renderSentinel: RenderSentinel
    /**
     * Its callbacks are filled in by setupWatchdogCallbacks during phase 3; before that they hold
     * whatever they were created with.
     */
    @Inject lateinit var recoveryExecutor: RecoveryExecutor
    @Inject lateinit var screenshotService: ScreenshotUploader
    @Inject lateinit var enrollmentManager: DeviceUnenroller
    @Inject lateinit var wallManager: WallManager
    @Inject lateinit var hdmiCecController: HdmiCecController
    /**
     * Passed to the PlaybackEngine constructor in phase 1.
     */
    @Inject lateinit var okHttpClient: OkHttpClient

    /**
     * Null until initPhase1Engine creates it; commands and callbacks reach it through ?. calls, so
     * anything arriving before phase 1 or after a failed phase 1 that never built it skips the
     * engine work.
     */
    internal var engine: PlaybackEngine? = null
    /**
     * Mirrors the last maintenance command; onMaintenanceMode sets it before pausing or refeeding
     * the engine.
     */
    internal var isMaintenanceMode = false

    /**
     * Held only after a successful registration, so registerNetworkCallback can try again after a
     * failure and unregisterNetworkCallback knows what to remove.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Set when a boot phase throws inside runPhase; cleared, with one recovery log, by
     * reportRuntimeRecoveryIfReady once the engine reports PLAYING. Its value also goes into the
     * phase-4 start log.
     */
    private var isSafeMode = false
    /**
     * Screen code from the pairing check or its deviceIdentity fallback; startSyncIfReady
     * overwrites it with the restored pairing's code, and the offline database reload cannot run
     * without it.
     */
    private var activeScreenCode: String? = null
    /**
     * Guards syncOrchestrator.initialize so initPhase2 runs it at most once; startSyncIfReady
     * treats false as not ready.
     */
    private var syncInitialized = false
    /**
     * Becomes true the first time startSyncIfReady launches the polling, queue and heartbeat
     * loops; together with an active cycle job it only adds the sync_job_already_active reason to
     * the log.
     */
    private var syncStarted = false
    /**
     * Only assigned here, so it feeds the readiness check and the logged markers as true.
     */
    private var syncEnabled = true
    /**
     * The 15-second guard loop, kept so startSyncHealthGuard does not start a second one and
     * onDestroy can cancel it.
     */
    private var syncHealthJob: Job? = null
    /**
     * Latest PairingContext from onCreate or startSyncIfReady; phase 1 reads its screenId to
     * decide whether wall and split-screen polling start.
     */
    private var lastPairingContext: PairingContext? = null
    /**
     * Pending auto-hide of the download overlay; cancelPendingHide removes it so at most one hide
     * is queued at a time.
     */
    private var downloadOverlayHideRunnable: Runnable? = null
    /** When playback last stopped, or null while it plays. */
    private var pausedSinceMs: Long? = null

    // ── Boot Phase Management ──────────────────────────────────
    private var bootPhase = 0
    /**
     * SupervisorJob lets one failing child coroutine end without cancelling its siblings. The Main
     * dispatcher means launched blocks may touch views directly and must switch to IO explicitly
     * for disk or network work. onDestroy cancels it last.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Main-looper handler for the UI heartbeat and the overlay auto-hide; onDestroy removes the
     * heartbeat from it.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    // ── UI Heartbeat (proves main thread is responsive) ─────
    private val uiHeartbeatRunnable = object : Runnable {
        // Runs only when the main looper processes messages, so a blocked main thread stops the
        // reports. Each run tells both watchdogs and schedules itself again, giving one report
        // about every 2000 ms until onDestroy removes it.
        override fun run() {
            // appSentinel is injected when the activity is created, before phase 3 first posts
            // this runnable.
            appSentinel.notifyUiAlive()
            // running is null when the service is not up, in which case only the in-process
            // sentinel is told.
            WatchdogService.running?.notifyUiAlive()
            uiHandler.postDelayed(this, UI_HEARTBEAT_INTERVAL_MS)
        }
    }

    // ── Render Heartbeat (proves GPU/frames are being drawn) ──
    private val frameCallback = object : Choreographer.FrameCallback {
        // Choreographer frame callbacks fire once, so this one registers itself again on every
        // frame to keep reporting; onDestroy removes it.
        override fun doFrame(frameTimeNanos: Long) {
            // renderSentinel is injected like appSentinel.
            renderSentinel.notifyFrameRendered()
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    /**
     * Feed a manifest into the PlaybackEngine.
     * Extracts playlist items, schedule, and commands from the manifest.
     */
    fun feedManifestToEngine(manifest: PlayerManifest) {
        // A manifest without a playlist counts as empty and only gets its orientation applied.
        val items = manifest.playlist?.items ?: emptyList()

        Log.i(TAG, "feedManifestToEngine: v${manifest.version}, playlist=${manifest.playlist?.id}, items=${items.size}")
        Log.i(TAG, "PLAYBACK_FEED_STARTED: version=${manifest.version}, playlist=${manifest.playlist?.id}, items=${items.size}")

        // 1. Apply orientation from manifest
        applyOrientation(manifest.screen.orientation)

        // 2. Feed slides to engine
        if (items.isNotEmpty()) {
            // Hidden only when there is something to play, so an empty manifest leaves the idle
            // view as it was; any error finding the view is ignored.
            try { findViewById<View>(R.id.idle_view)?.visibility = View.GONE } catch (e: Throwable) {}
            
            // Populate telemetry context
            telemetryCollector.playlistId = manifest.playlist?.id
            telemetryCollector.playlistName = manifest.playlist?.name

            // Execute any commands in the manifest
            if (manifest.commands.isNotEmpty()) {
                // Launched on the shared scope, so command processing runs alongside the rest of
                // this method rather than finishing before the playlist loads.
                scope.launch {
                    commandExecutor.processCommands(manifest.commands)
                }
            }

            // Update local scheduler
            scope.launch {
                // Both fields are replaced before refreshSchedule, so the refresh sees the new
                // schedule and default playlist together.
                localScheduler.schedules = manifest.schedule
                localScheduler.defaultPlaylistId = manifest.playlist?.id
                localScheduler.refreshSchedule()
            }

            // Update the schedule engine with the manifest's rules
            scheduleEngine.rules = manifest.scheduleRules.orEmpty()
            // A manifest without scheduleConfig keeps the engine's previous config, while the
            // rules are always replaced, with null meaning no rules.
            manifest.scheduleConfig?.let { scheduleEngine.config = it }
            scheduleEngine.reevaluate()

            // Current device policies from the sync orchestrator
            val updatedPolicies = syncOrchestrator.policyFetcher.devicePolicies
            
            // Without network the policy flag is forced off
            val hasInternet = isNetworkAvailable()
            // Connectivity is checked once per feed, so regaining or losing the network does not
            // change streaming until the next manifest is fed.
            val appliedStreamingPolicy = if (hasInternet) updatedPolicies.allowStreaming else false

            // A null engine skips the whole call, including the `engine!!` argument, so this
            // cannot throw. Only maxConsecutiveErrors and enableStreaming change; mask 0x1B7 keeps
            // the rest of the current config.
            engine?.applySettings(PlaybackConfig.copy(engine!!.settings, null, 0L,
                updatedPolicies.maxConsecutiveErrors, 0,
                appliedStreamingPolicy, 0x1B7
            )) 

            // Loaded after the settings change, so the new playlist starts under the updated error
            // limit and streaming flag.
            engine?.loadPlaylist(items, manifest.playlist?.id)
        } else {
            Log.w(TAG, "feedManifestToEngine: No items in playlist, nothing to play")
        }
    }

    companion object {
        private const val TAG = "PlayerActivity"
        /**
         * Wait before the pairing check and phase 1; the idle view set in onCreate is already
         * showing by then.
         */
        private const val PHASE1_DELAY_MS = 500L
        private const val PHASE2_DELAY_MS = 2000L
        private const val PHASE3_DELAY_MS = 5000L
        private const val PHASE4_DELAY_MS = 10000L

        // ── Sentinel Configuration ──────────────────────────────────
        // UI heartbeat interval — posts to main looper to prove main thread responsiveness
        private const val UI_HEARTBEAT_INTERVAL_MS = 2000L
    }

    /**
     * Phase 1: kiosk lockdown, engine and view wiring, cached orientation, screen-code sync, then
     * wall and split-screen polling. Kiosk mode and every step after the WebView wiring sit in
     * their own try, so a failure there is logged and the rest still runs; a throw while building
     * the engine or wiring views reaches runPhase and marks safe mode.
     */
    internal suspend fun initPhase1Engine(screenCode: String) {
        Log.i(TAG, "RUNTIME_READY: screenCode=$screenCode, screenId=${lastPairingContext?.screenId}")

        try { kioskManager.enableKioskMode(this) } catch (t: Throwable) { Log.w(TAG, "Kiosk lockdown failed (non-fatal)", t) }

        // Stored in the field at once, so engine-dependent code elsewhere sees it even if the
        // wiring below throws.
        val engine = PlaybackEngine(this, assetCache, scope, okHttpClient)
        this.engine = engine

        val pvA = findViewById<PlayerView>(R.id.player_view_a)
        val pvB = findViewById<PlayerView>(R.id.player_view_b)
        val ivA = findViewById<ImageView>(R.id.image_view_a)
        val ivB = findViewById<ImageView>(R.id.image_view_b)
        val idleView = findViewById<ImageView>(R.id.idle_view)

        // Two player views, two image views and the idle view become the engine's primary and
        // secondary slots plus its placeholder.
        engine.primaryView = pvA
        engine.secondaryView = pvB
        engine.primaryImage = ivA
        engine.secondaryImage = ivB
        engine.placeholderImage = idleView

        // Each player view gets its own player, which the engine also holds, so the two slots can
        // carry separate media.
        val playerA = engine.createPlayer()
        pvA.player = playerA
        engine.primaryPlayer = playerA

        val playerB = engine.createPlayer()
        pvB.player = playerB
        engine.secondaryPlayer = playerB

        // Both controllers run on engine.scope.
        engine.primaryController = PlaybackController(engine.scope)
        engine.secondaryController = PlaybackController(engine.scope)

        // The WebView may be absent from the layout; every setting is applied through ?. calls, so
        // the engine is then left with a null webView.
        val webViewYt = findViewById<WebView>(R.id.web_view_youtube)
        engine.webView = webViewYt
        webViewYt?.apply {
            // JavaScript, playback without a user gesture, DOM storage and databases are enabled
            // for embedded pages; zoom is disabled in every form.
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.loadsImagesAutomatically = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false

            // Strip the WebView markers from the user agent and tag it with the player id
            settings.userAgentString = (settings.userAgentString ?: "").let { ua ->
                when {
                    // A blank agent is replaced by a fixed browser string. Otherwise the WebView
                    // markers are removed, e.g. "(Linux; Android 12; wv) ... Version/4.0
                    // Chrome/..." becomes "(Linux; Android 12) ... Chrome/...", and the player tag
                    // is appended.
                    ua.isBlank() -> "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                    else -> ua
                        .replace("; wv", "")
                        .replace(" Version/4.0", "")
                        .replace("wv)", ")")
                        .let {
                            // The contains check keeps the tag from being appended twice if this
                            // runs again on the same WebView.
                            if (it.contains("Brightwell-Signage/1.0")) it else "$it Brightwell-Signage/1.0"
                        }
                }
            }

            // Cookies, third-party ones included for this WebView, are accepted and flushed to
            // storage right away.
            val cookieManager = android.webkit.CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(this, true)
            cookieManager.flush()

            setBackgroundColor(android.graphics.Color.BLACK)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // PlaybackWebViewClient and the JavaScript bridge both receive the engine; the bridge
            // is reachable from page scripts under the name AndroidBridge.
            webChromeClient = android.webkit.WebChromeClient()
            webViewClient = PlaybackWebViewClient(engine)
            addJavascriptInterface(YouTubeJsBridge(engine), "AndroidBridge")
        }

        // From here playback events and remote commands both route to this activity's overrides.
        engine.listener = this
        // Initial settings use crossfade transitions; later applySettings calls copy these and
        // change selected fields.
        engine.applySettings(PlaybackConfig(TransitionType.CROSSFADE, 800))
        commandExecutor.listener = this

        try { screenshotService.window = window } catch (t: Throwable) { Log.w(TAG, "Screenshot window setup failed (non-fatal)", t) }

        try {
            // A cached orientation is applied before any manifest arrives; feedManifestToEngine
            // later applies the manifest's own through applyOrientation.
            val cachedOrientation = screenConfigDao.get("orientation")
            if (!cachedOrientation.isNullOrBlank()) {
                withContext(Dispatchers.Main) { applyCachedOrientation(cachedOrientation) }
            }
        } catch (t: Throwable) { Log.w(TAG, "Failed to apply cached orientation (non-fatal)", t) }

        try {
            // Runs on IO; any failure is ignored so the rest of phase 1 continues.
            withContext(Dispatchers.IO) { manifestSync.screenCodeSync() }
        } catch (_: Throwable) {}

        try {
            val wallScreenId = lastPairingContext?.screenId
            if (!wallScreenId.isNullOrBlank()) {
                // Any earlier poller is cancelled before the new one is stored, so calling this
                // twice does not leave two loops running.
                wallManager.refreshJob?.cancel()
                wallManager.refreshJob = scope.launch(Dispatchers.IO) {
                    wallManager.wallPoller(wallScreenId)
                }
                val zonePrimary = findViewById<View>(R.id.zone_primary)
                // The transform observer is launched on the Main scope because it works on the
                // zone_primary view.
                scope.launch { observeWallTransform(zonePrimary) }
            } else {
                Log.d(TAG, "Wall: no screenId yet, skipping wall init")
            }
        } catch (t: Throwable) { Log.w(TAG, "Wall mode init failed (non-fatal)", t) }

        try {
            val splitScreenId = lastPairingContext?.screenId
            if (!splitScreenId.isNullOrBlank()) {
                splitScreenManager.job?.cancel()
                splitScreenManager.job = scope.launch(Dispatchers.IO) {
                    splitScreenManager.layoutPollLoop(splitScreenId)
                }
                // The split container and the primary zone both go to the layout observer,
                // launched on Main like the wall observer.
                val splitContainer = findViewById<FrameLayout>(R.id.split_container)
                val zonePrimaryForSplit = findViewById<View>(R.id.zone_primary)
                scope.launch { observeSplitScreenLayout(splitContainer, zonePrimaryForSplit) }
            }
        } catch (t: Throwable) { Log.w(TAG, "Split screen init failed (non-fatal)", t) }
    }

    /**
     * Phase 2 initializes sync once, sets up the manifest, playback-restore, network and download
     * observers, starts the sync guard, attempts a sync start and launches an emergency manifest
     * fetch alongside.
     */
    internal suspend fun initPhase2(screenCode: String) {
        if (!syncInitialized) {
            // A throw here leaves the flag false and leaves initPhase2 before any observer is set
            // up.
            syncOrchestrator.initialize(screenCode)
            syncInitialized = true
        }

        // Registered before startSyncIfReady runs below.
        observeActiveManifest()
        // Launched, because restorePlaybackState suspends until the engine has a playlist.
        scope.launch { restorePlaybackState() }
        registerNetworkCallback()
        startSyncHealthGuard()
        startSyncIfReady(reason = "phase2_boot")

        // Runs alongside the rest, so phase 2 does not wait for it.
        scope.launch { emergencyManifestFetch(screenCode) }

        observeDownloadProgress()

        Log.i(TAG, "Phase 2: Sync initialized, waiting for manifest")
    }

    /**
     * Phase 3 reads the manifest config and policies as they stand now, starts the telemetry flush
     * loops, schedulers, screenshots, HDMI-CEC, volume and brightness, and the watchdog heartbeats
     * and service. Each loop's previous job is cancelled before the new one is stored.
     */
    internal suspend fun initPhase3() {
        val manifest = syncOrchestrator.activationState.value
        val config = manifest?.config
        val policy = syncOrchestrator.policyFetcher.policies

        // Config values are in seconds and missing ones use defaults, e.g. a null
        // popReportIntervalS gives 300 * 1000 = 300000 ms and a null logUploadIntervalS gives
        // 600000 ms.
        val popIntervalMs = (config?.popReportIntervalS ?: 300) * 1000L
        val logIntervalMs = (config?.logUploadIntervalS ?: 600) * 1000L

        telemetry.logFlushJob?.cancel()
        telemetry.popFlushJob?.cancel()

        // Each loop receives the launched coroutine's own scope through this, so cancelling the
        // stored job stops it.
        telemetry.popFlushJob = scope.launch { PopFlushLoop(popIntervalMs, telemetry).runLoop(this) }
        telemetry.logFlushJob = scope.launch { LogFlushLoop(logIntervalMs, telemetry).runLoop(this) }

        // The scheduler gets the shared scope before its poller starts; onDestroy sets it back to
        // null.
        localScheduler.scope = scope
        localScheduler.job?.cancel()
        localScheduler.job = scope.launch { schedulePoller(localScheduler) }

        try {
            // observeScheduleEngine only runs if start returns normally.
            scheduleEngine.start(scope)
            observeScheduleEngine()
        } catch (t: Throwable) {
            Log.w(TAG, "Schedule engine init failed (non-fatal)", t)
        }

        // ── IncidentTracker scope wiring ─────────────────────────────
        try {
            incidentTracker.scope = scope
        } catch (_: Throwable) {}

        // Screenshots run only when the current policy enables them; a null screenshotIntervalS
        // gives 900 * 1000 = 900000 ms.
        if (policy.screenshotEnabled) {
            try {
                val screenshotIntervalMs = (config?.screenshotIntervalS ?: 900) * 1000L
                screenshotService.captureJob?.cancel()
                screenshotService.captureJob = scope.launch {
                    screenshotService.periodicCaptureLoop(screenshotIntervalMs)
                }
            } catch (t: Throwable) { Log.w(TAG, "Screenshot service failed (non-fatal)", t) }
        }

        try {
            hdmiCecController.start()
        } catch (t: Throwable) { Log.w(TAG, "HDMI-CEC init failed (non-fatal)", t) }

        // The policy levels go through the same handlers that remote commands use, which treat
        // them as percentages; failures are ignored.
        try { onSetVolume(policy.volumeLevel) } catch (_: Throwable) {}
        try { onSetBrightness(policy.brightnessLevel) } catch (_: Throwable) {}

        try {
            // The alive flags are set before the first UI heartbeat and frame callback are posted.
            setupWatchdogCallbacks()
            appSentinel.isActivityAlive = true
            WatchdogService.running?.isPlayerActivityAlive = true
            uiHandler.post(uiHeartbeatRunnable)
            Choreographer.getInstance().postFrameCallback(frameCallback)
        } catch (t: Throwable) { Log.w(TAG, "Watchdog callback setup failed (non-fatal)", t) }

        try {
            WatchdogOrchestrator.start(this)
        } catch (t: Throwable) { Log.w(TAG, "WatchdogOrchestrator start failed (non-fatal)", t) }
        try {
            // ContextCompat picks the foreground-service start call that suits the running API
            // level.
            ContextCompat.startForegroundService(this, Intent(this, WatchdogService::class.java))
        } catch (t: Throwable) { Log.w(TAG, "WatchdogService start failed (non-fatal)", t) }

        // These three observers launch their own coroutines, so phase 3 returns without waiting on
        // them.
        observePlaybackForWatchdog()
        observeSyncForWatchdog()
        observeWatchdogHealth()

        // Periodic cache integrity sweep every 6 hours
        try {
            cacheManager.job?.cancel()
            cacheManager.job = scope.launch(Dispatchers.IO) {
                cacheManager.periodicSweep(21_600_000L)
            }
        } catch (t: Throwable) { Log.w(TAG, "Cache integrity scan failed (non-fatal)", t) }
    }

    // ── Phase 4: Device hardening, OTA, power recovery ────────────────────────

    internal suspend fun initPhase4() {
        // Force-flush telemetry after a post-crash app restart
        try {
            // The flag is cleared only after forceFlush returns, so a failed flush leaves it set
            // and the next boot tries again.
            val crashPrefs = getSharedPreferences("crash_data", Context.MODE_PRIVATE)
            if (crashPrefs.getBoolean("flush_pending_on_restart", false)) {
                Log.i("PlayerActivity", "Post-crash boot detected — forcing telemetry flush")
                scope.launch(Dispatchers.IO) {
                    try {
                        telemetry.forceFlush()
                        crashPrefs.edit().putBoolean("flush_pending_on_restart", false).apply()
                        Log.i("PlayerActivity", "Post-crash telemetry flush completed")
                    } catch (e: Exception) {
                        Log.w("PlayerActivity", "Post-crash flush failed: ${e.message}")
                    }
                }
            }
        } catch (_: Throwable) {}

        // Schedule daily restart
        try { PowerRecovery.scheduleDailyRestart(powerRecovery) }
        catch (_: Throwable) {}

        // Auto-start OTA manager if device policy allows it
        val settings = syncOrchestrator.settingsHolder.devicePolicies
        val manifest = syncOrchestrator.state.value
        val config = manifest?.config
        // The OTA loop starts only when device policies allow auto-install; a null
        // otaCheckIntervalS gives 3600 * 1000 = 3600000 ms.
        if (settings.otaAutoInstall) {
            try {
                val intervalMs = (config?.otaCheckIntervalS ?: 3600) * 1000L
                // Replace any running OTA check loop with a new one
                otaManager.job?.cancel()
                otaManager.job = scope.launch { otaManager.runAutoCheckLoop(intervalMs) }
            } catch (e: Throwable) {
                android.util.Log.w("PlayerActivity", "OTA manager failed (non-fatal)", e)
            }
        }

        // Power recovery — detect dirty shutdowns, schedule daily restart + watchdog
        try {
            // A dirty shutdown is logged with the boot count and the last clean shutdown time;
            // onDestroy stores dirty_shutdown false and that time through powerRecovery.getPrefs.
            val boot = powerRecovery.recordBoot()
            if (boot.wasDirtyShutdown) {
                telemetry.writeLog("warn",
                    "Recovered from dirty shutdown (boot #${boot.bootCount})",
                    "DIRTY_SHUTDOWN", mapOf(
                        "boot_count" to boot.bootCount,
                        "last_clean" to boot.lastCleanShutdownMs,
                    ))
            }
            PowerRecovery.scheduleDailyRestart(powerRecovery)
            powerRecovery.scheduleWatchdog()
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "Power recovery failed (non-fatal)", e) }

        // Security audit — log hardening report at startup
        try {
            val report = deviceHardening.audit()
            val level = report.riskLevel
            // Risk levels at ordinal 3 or above in their enum order log as warn, lower ones as
            // info.
            val severity = if (level.ordinal >= 3) "warn" else "info"

            // Report the audit via telemetry
            telemetry.writeLog(
                severity,
                "Security audit: $level",
                "HARDENING_AUDIT",
                DeviceHardening.toMap(report) as Map<String, Any?>,
            )

            // LogManager — structured log with session ID
            logManager.persistLog(
                LogCategory.LIFECYCLE,
                LogLevel.INFO,
                "PlayerActivity started — session ${logManager.sessionId}",
                "PLAYER_START",
                null,
                mapOf(
                    "session_id" to logManager.sessionId,
                    "kiosk_level" to kioskManager.kioskLevel,
                    "risk_level" to level.name,
                    "safe_mode" to isSafeMode,
                ),
            )
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "Security audit failed (non-fatal)", e) }
        // Crash report upload
        try { uploadCrashDataIfAny() } catch (e: Throwable) {
            android.util.Log.w("PlayerActivity", "Crash report upload failed (non-fatal)", e)
        }
        // Report and clear the safe-mode flag left by the previous boot
        try {
            // runPhase writes these keys whenever a phase fails, earlier phases of this same boot
            // included. Missing keys fall back to phase -1 and the text unknown, and the flag is
            // cleared after the warning so each failure is reported once.
            val dbPrefs = getSharedPreferences("boot_diagnostics", Context.MODE_PRIVATE)
            if (dbPrefs.getBoolean("safe_mode", false)) {
                val phaseIdx = dbPrefs.getInt("last_failed_phase", -1)
                val phaseErr = dbPrefs.getString("last_phase_error", "unknown")
                telemetry.writeLog("warn",
                    "Previous boot entered safe mode at phase $phaseIdx: $phaseErr",
                    "SAFE_MODE_RECOVERY", null)
                dbPrefs.edit().putBoolean("safe_mode", false).apply()
            }
        } catch (_: Throwable) {}
    }

    /** Load a scheduled playlist by ID if not already playing */
    internal fun loadScheduledPlaylist(playlistId: String, manifest: PlayerManifest) {
        // Already playing this playlist — skip reload
        if (playlistId == engine?.uiState?.value?.playlistId) {
            android.util.Log.d("PlayerActivity", "loadScheduledPlaylist: already playing '$playlistId' — skip")
            return
        }

        // Only playlists whose items are embedded in the manifest schedule can be switched to; an
        // entry without items leaves the current playlist playing.
        val entry = manifest.schedule.find { it.playlistId == playlistId }
        val items = entry?.playlistItems
        if (entry == null || items.isNullOrEmpty()) {
            android.util.Log.w("PlayerActivity", "Scheduled playlist $playlistId has no embedded items, keeping current playlist")
            return
        }

        android.util.Log.i("PlayerActivity", "Loading scheduled playlist '$playlistId' (${entry.title}) with ${items.size} items")
        // Telemetry names come from the schedule entry, with title used when playlistName is null.
        telemetryCollector.playlistId = playlistId
        telemetryCollector.playlistName = entry.playlistName ?: entry.title
        // Posted to the main looper, so the runnable runs on the UI thread even when this is
        // called from a background coroutine.
        Handler(Looper.getMainLooper()).post(PlayerTaskRunnable(this, items, playlistId, 1))
    }

    /** Loads [items] as the playlist [playlistId]. */
    fun loadPlaylistToPlayer(items: List<PlaylistItem>, playlistId: String) {
        // A null engine means nothing is loaded.
        engine?.loadPlaylist(items, playlistId)
    }

    /** Restore playback position from persisted state */
    private suspend fun restorePlaybackState() {
        // Nothing saved, or no engine yet, means nothing to restore.
        val saved = playbackStateDao.get() ?: return
        val engine = engine ?: return
        // Applied once the active manifest's playlist is in the engine, which its collector feeds.
        val state = engine.uiState.first { it.playlistId != null }

        // Example: saved playlist A, index 3, position 12000 ms resumes item 3 at 12 s, but only
        // if the first playlist the engine loads is A; otherwise playback stays where the load put
        // it.
        if (saved.playlistId == state.playlistId) {
            engine.skipTo(saved.currentIndex, saved.positionMs)
        }
    }

    // ── Offline resume ─────────────────────────────────────────────────

    /**
     * Feeds the cached manifest to the engine, reloading it from the local
     * database when none is held in memory.
     */
    internal fun resumeFromCachedContent() {
        val activation = syncOrchestrator.activationState.value
        // Cached content counts only if its playlist has at least one item.
        if (activation != null && activation.playlist?.items?.isNotEmpty() == true) {
            Log.i("PlayerActivity", "OFFLINE_RESUME: Cached manifest found with ${activation.playlist?.items?.size} items — feeding to engine")
            // Adjust the engine config before feeding the cached content
            engine?.apply { 
                settings = PlaybackConfig.copy(settings, null, 0L, 0, 0, false, 0x1BF)
            }
            feedManifestToEngine(activation)
        } else {
            Log.w("PlayerActivity", "OFFLINE_RESUME: No cached manifest in memory — attempting DB reload")
            // Try to reload from local database
            scope.launch(Dispatchers.IO) {
                try {
                    // Without a known screen code the reload cannot run and the idle screen stays.
                    val screenCode = activeScreenCode ?: return@launch
                    syncOrchestrator.initialize(screenCode)
                    
                    val reloadedManifest = syncOrchestrator.activationState.value
                    if (reloadedManifest != null && reloadedManifest.playlist?.items?.isNotEmpty() == true) {
                        // Back on Main for the engine and view work.
                        withContext(Dispatchers.Main) { resumeFromCachedContent(reloadedManifest)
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
        // Returns the block's result, or null when it throws; onCreate ignores the result and goes
        // on to the next phase either way.
        return try {
            // bootPhase records the phase now running.
            bootPhase = phase
            Log.i("PlayerActivity", "Phase $phase: Starting $name")
            val result = block()
            Log.i("PlayerActivity", "Phase $phase: $name completed")
            result
        } catch (e: Throwable) {
            // Any Throwable, Errors included, is caught here; the failure goes to boot_diagnostics
            // so phase 4 can report it.
            isSafeMode = true
            Log.e("PlayerActivity", "Phase $phase FAILED ($name) — entering safe mode", e)
            try {
                val prefs = getSharedPreferences("boot_diagnostics", MODE_PRIVATE)
                // apply writes asynchronously, so the write is not awaited.
                prefs.edit()
                    .putInt("last_failed_phase", phase)
                    .putString("last_phase_error", "${e.javaClass.simpleName}: ${e.message}")
                    .putLong("last_phase_fail_time", System.currentTimeMillis())
                    .putBoolean("safe_mode", true)
                    .apply()
            } catch (_: Throwable) {}
            null
        }
    }

    private suspend fun savePlaybackState() {
        // Stores the engine's current snapshot; a null engine stores nothing.
        val e = engine ?: return
        val snapshot = e.uiState.value
        // restorePlaybackState reads this back through playbackStateDao.get; onPause, restart,
        // reboot and unenroll all call this.
        playbackStateDao.upsert(
            PlaybackStateEntity(
                playlistId = snapshot.playlistId,
                currentIndex = snapshot.currentItemIndex,
                positionMs = snapshot.positionMs
            )
        )
    }

    // ── Pairing & Sync ────────────────────────────────────────────────

    /**
     * Restores the pairing context and starts sync if ready.
     */
    internal suspend fun startSyncIfReady(reason: String) {
        // Restoring runs on IO; a failure records the block reason unknown and stops here.
        val pairingContext = try {
            withContext(Dispatchers.IO) {
                pairingManager.restorePairing()
            }
        } catch (e: Throwable) {
            Log.e("PlayerActivity", "SYNC_ELIGIBILITY_CHECK: pairing restore failed", e)
            syncOrchestrator.stateStore.setSyncBlockReason("unknown")
            return
        }
        lastPairingContext = pairingContext

        val hasStorage = isStorageReady()
        val hasNetwork = isNetworkAvailable()
        // Whether the polling loop from an earlier start is still alive decides whether new loops
        // are launched below.
        val jobActive = syncOrchestrator.cycleJob?.isActive == true
        
        // Readiness failures stop the start; later block reasons are only logged
        val readinessBlockReason: String? = when {
            // Checked in order, so the first failing condition names the reason, e.g. paired with
            // storage ready but no network gives network_unavailable.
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

        // A missing screenId and an already-running job are logged as block reasons but do not
        // stop the start.
        if (blockReason == null && (pairingContext.screenId.isNullOrBlank())) {
            blockReason = "screen_id_missing"
        }

        if (blockReason == null && jobActive && syncStarted) {
            blockReason = "sync_job_already_active"
        }

        val stateStore = syncOrchestrator.stateStore
        val state = stateStore.stateFlow
        // The attempt time is stamped on every call, blocked or not.
        state.value = state.value.copy(lastSyncAttemptAt = System.currentTimeMillis())
        stateStore.log(SyncLogLevel.INFO, SyncPhase.IDLE, "SYNC_START_REQUESTED", mapOf("reason" to reason))
        stateStore.setSyncBlockReason(blockReason)

        val level = if (blockReason == null) SyncLogLevel.INFO else SyncLogLevel.WARN
        stateStore.log(
            level, SyncPhase.IDLE, "SYNC_ELIGIBILITY_CHECK",
            markers + mapOf("reason" to reason, "sync_block_reason" to (blockReason ?: "none"))
        )

        // Only readiness failures return here; after a readiness pass the sync is still forced
        // when the block reason is screen_id_missing or sync_job_already_active.
        if (readinessBlockReason != null) return

        // Readiness already required a non-blank pairingContext.screenCode, so after a pass the
        // fallbacks are not reached.
        val screenCode = pairingContext.screenCode ?: activeScreenCode ?: return
        this.activeScreenCode = screenCode

        // Once all readiness is met, start remote sync loops if not active
        if (!jobActive) {
            // Intervals come from the active manifest's config in seconds, e.g. a null
            // manifestPollIntervalS gives 60000 ms and a null heartbeatIntervalS gives 30000 ms.
            val manifest = syncOrchestrator.activationState.value
            val pollIntervalMs = (manifest?.config?.manifestPollIntervalS ?: 60).toLong() * 1000L
            val heartbeatIntervalMs = (manifest?.config?.heartbeatIntervalS ?: 30).toLong() * 1000L
            
            // Cancelling first also clears a finished job, so the stored references always point
            // at the loops just launched.
            syncOrchestrator.cycleJob?.cancel()
            syncOrchestrator.cycleJob = scope.launch { syncOrchestrator.runPollingLoop(pollIntervalMs) }
            syncOrchestrator.queueJob?.cancel()
            syncOrchestrator.queueJob = scope.launch { syncOrchestrator.runQueueProcessor() }
            syncOrchestrator.stateStore.log(
                SyncLogLevel.INFO,
                SyncPhase.IDLE,
                "SYNC_STARTED",
                mapOf(
                    "interval_ms" to pollIntervalMs,
                    "queue_processor_started" to true
                )
            )

            // The heartbeat gets its interval and a zero failure count before its loop launches.
            heartbeat.intervalMs = heartbeatIntervalMs
            heartbeat.failureCount = 0
            heartbeat.heartbeatJob?.cancel()
            heartbeat.heartbeatJob = scope.launch { heartbeat.runHeartbeatLoop() }
            syncStarted = true
        }

        Log.i("PlayerActivity", "SYNC_START_REQUESTED: reason=$reason, screenCode=$screenCode")
        // Called whether or not loops were just started, so every passing check requests an
        // immediate sync.
        syncOrchestrator.forceSync()
    }

    private suspend fun uploadCrashDataIfAny() {
        crashReporter.uploadPendingCrash()
    }

    override fun onApplyPolicy(params: Map<String, Any>?) {
        // A null params skips parsing, but the audit entry is still written with an empty version.
        val gson = policyEngine.gson
        if (params != null) {
            try {
                val json = gson.toJson(params)
                // Round-trips the untyped map through JSON to build a DevicePolicy. Any
                // mapping error is logged and the policy is not applied.
                val policy = gson.fromJson(json, DevicePolicy::class.java)
                policyEngine.applyPolicy(policy)
            } catch (e: Exception) {
                Log.e("PolicyEngine", "Failed to parse policy from config: ${e.message}")
            }
        }
        val version = params?.get("version") ?: ""
        // Logged even when parsing failed, since the catch does not return.
        auditTrail.log("policy_applied", mapOf("version" to version))
    }

    override fun onDestroy() {
        // Stop the liveness and render watchdog callbacks before the engine is released.
        try { appSentinel.isActivityAlive = false; WatchdogService.running?.isPlayerActivityAlive = false } catch (_: Throwable) {}
        // With the heartbeat and frame callback removed, the sentinels see no more activity from
        // this screen.
        try { uiHandler.removeCallbacks(uiHeartbeatRunnable) } catch (_: Throwable) {}
        try { Choreographer.getInstance().removeFrameCallback(frameCallback) } catch (_: Throwable) {}

        // ── Power Recovery: cancel watchdog alarm + record clean shutdown ──
        try {
            powerRecovery.cancelWatchdogAlarm()
        } catch (_: Throwable) {}
        try {
            // Marks this as a clean shutdown for the next boot's recordBoot; written with apply.
            powerRecovery.getPrefs().edit()
                .putBoolean("dirty_shutdown", false)
                .putLong("last_clean_shutdown", System.currentTimeMillis())
                .apply()
            powerRecovery.cancelWatchdogAlarm()
            android.util.Log.i("PowerRecovery", "Clean shutdown recorded")
        } catch (_: Throwable) {}

        // Force flush telemetry synchronously (best-effort — runs on IO thread)
        try {
            // runBlocking holds the main thread until the flush on IO finishes, so it completes
            // before the scope and activity go away.
            kotlinx.coroutines.runBlocking(Dispatchers.IO) { telemetry.forceFlush() }
        } catch (_: Throwable) {}

        // Release engine
        try {
            // The engine is released before the scope is cancelled.
            engine?.release()
        } catch (_: Throwable) {}

        // Cancel all jobs — each wrapped defensively
        try { wallManager.refreshJob?.cancel(); wallManager.refreshJob = null } catch (_: Throwable) {}
        try { splitScreenManager.job?.cancel(); splitScreenManager.job = null; splitScreenManager.releaseResources() } catch (_: Throwable) {}
        try { syncHealthJob?.cancel() } catch (_: Throwable) {}
        try { unregisterNetworkCallback() } catch (_: Throwable) {}
        try { syncOrchestrator.cycleJob?.cancel(); syncOrchestrator.queueJob?.cancel() } catch (_: Throwable) {}
        try { heartbeat.heartbeatJob?.cancel() } catch (_: Throwable) {}
        try { localScheduler.job?.cancel(); localScheduler.scope = null } catch (_: Throwable) {}
        try { scheduleEngine.tickJob?.cancel(); scheduleEngine.scope = null; Log.i("ScheduleEngine", "Engine stopped") } catch (_: Throwable) {}
        try { screenshotService.captureJob?.cancel() } catch (_: Throwable) {}
        try { otaManager.job?.cancel() } catch (_: Throwable) {}
        try { telemetry.logFlushJob?.cancel(); telemetry.popFlushJob?.cancel() } catch (_: Throwable) {}

        // Cancelled after each stored job above; it also stops every observer and launched command
        // still running on it.
        try { scope.cancel() } catch (_: Throwable) {}
        super.onDestroy()
    }

    // ── PlaybackListener ──────────────────────────────────────────────────────
    override fun onItemStarted(item: PlaylistItem, index: Int) {
        // Each started item tells the watchdog service, refreshes the heartbeat time and records
        // the current item id for manifest sync.
        WatchdogService.running?.notifyPlaybackAdvanced(item.id)
        telemetryCollector.lastHeartbeatAt = System.currentTimeMillis()
        manifestSync.currentItemId = item.id
        // Notify render sentinel that a transition completed
        renderSentinel.notifyTransitionCompleted()
    }

    // ── Key events ────────────────────────────────────────────────────────────
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key so neither super nor the system acts on it; every other
        // key falls through.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_APP_SWITCH,
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_SEARCH,
            KeyEvent.KEYCODE_ASSIST,
            KeyEvent.KEYCODE_VOICE_ASSIST,
            KeyEvent.KEYCODE_SETTINGS,
            KeyEvent.KEYCODE_EXPLORER,
            KeyEvent.KEYCODE_BOOKMARK -> true  // swallowed — kiosk lock
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Locking calls enableKioskMode again; unlocking undoes the kiosk by level, and does nothing
     * while kioskActive is false.
     */
    override fun onKioskToggle(shouldLock: Boolean) {
        if (shouldLock) {
            kioskManager.enableKioskMode(this)
        } else {
            if (kioskManager.kioskActive) {
                try {
                    // Lock task is stopped only at level 2 or higher; a failure is logged and the
                    // unlock continues.
                    if (kioskManager.kioskLevel >= 2) stopLockTask()
                } catch (e: Exception) {
                    Log.w("KioskManager", "stopLockTask failed", e)
                }

                // Level 3 and up also cleared device-owner restrictions one by one, so one failure
                // does not stop the rest, then keyguard and status bar are turned back on.
                if (kioskManager.kioskLevel >= 3) {
                    try {
                        val restrictions = arrayOf(
                            UserManager.DISALLOW_FACTORY_RESET,
                            UserManager.DISALLOW_SAFE_BOOT,
                            UserManager.DISALLOW_ADD_USER,
                            UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA,
                            UserManager.DISALLOW_USB_FILE_TRANSFER,
                            UserManager.DISALLOW_INSTALL_APPS,
                            UserManager.DISALLOW_UNINSTALL_APPS,
                            UserManager.DISALLOW_MODIFY_ACCOUNTS,
                            UserManager.DISALLOW_CONFIG_WIFI,
                            UserManager.DISALLOW_CONFIG_BLUETOOTH,
                            UserManager.DISALLOW_DEBUGGING_FEATURES,
                            UserManager.DISALLOW_ADJUST_VOLUME
                        )
                        for (r in restrictions) {
                            try {
                                kioskManager.devicePolicyManager.clearUserRestriction(kioskManager.adminComponent, r)
                            } catch (_: Exception) {}
                        }
                        kioskManager.devicePolicyManager.setKeyguardDisabled(kioskManager.adminComponent, false)
                        kioskManager.devicePolicyManager.setStatusBarDisabled(kioskManager.adminComponent, false)
                        Log.i("KioskManager", "Device Owner restrictions removed")
                    } catch (e: Exception) {
                        Log.e("KioskManager", "Failed to remove restrictions: ${e.message}")
                    }
                }

                // The keep-screen-on and dismiss-keyguard flags are removed, then the manager's
                // state resets to inactive at level 0.
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                )
                kioskManager.kioskActive = false
                kioskManager.kioskLevel = 0
                Log.i("KioskManager", "Kiosk mode released")
            }
        }
    }

    // ── RemoteCommandHandler implementation ──────────────────────────────────

    override fun onMaintenanceMode(enabled: Boolean) {
        // Stored first, so it holds the new mode even if the view or engine calls below do
        // nothing.
        isMaintenanceMode = enabled
        if (enabled) {
            engine?.pause()
            val idleView = findViewById<android.view.View>(R.id.idle_view)
            idleView?.visibility = android.view.View.VISIBLE
        } else {
            val idleView = findViewById<android.view.View>(R.id.idle_view)
            idleView?.visibility = android.view.View.GONE
            val manifest = syncOrchestrator.activationState.value
            // Leaving maintenance refeeds the active manifest if there is one; with none, the idle
            // view is simply hidden.
            if (manifest != null) feedManifestToEngine(manifest)
        }
        scope.launch {
            telemetry.writeLog("info", "Maintenance mode: ${if (enabled) "ON" else "OFF"}",
                if (enabled) "CMD_MAINT_ON" else "CMD_MAINT_OFF", null)
        }
    }

    // ── Playback commands (RemoteCommandHandler) ──
    override fun onRestartPlayback() {
        // The playlist is reloaded from latestManifestJson, or emptied when it has no items.
        val raw = syncOrchestrator.latestManifestJson.value
        val playlist = raw?.playlist?.items ?: emptyList()
        val playlistId = syncOrchestrator.latestManifestJson.value?.playlist?.id
        engine?.loadPlaylist(playlist, playlistId)
        scope.launch { telemetry.writeLog("info", "Playback engine restarted (remote)", "CMD_RESTART_PB", null) }
    }

    override fun onResumePlayback() {
        // Restarts the current item from position 0.
        engine?.let { it.skipTo(it.currentIndex, 0L) }
        scope.launch { telemetry.writeLog("info", "Playback resumed (remote)", "CMD_RESUME", null) }
    }

    override fun onScreenOff() {
        Log.i("PlayerActivity", "Command: screen_off — turning display off")
        // HDMI-CEC standby
        if (hdmiCecController.available) {
            Log.i("HdmiCEC", "Display OFF requested")
            Log.i("PlayerActivity", "HDMI-CEC display off sent")
        }
        // Set brightness to 0
        val layoutParams = window.attributes
        // Brightness 0 dims the window to stand for a screen-off.
        layoutParams.screenBrightness = 0f
        window.attributes = layoutParams
        // Pause playback
        engine?.pause()
        // Try device-owner lock
        try {
            // lockNow is called only when this app is device owner; other failures are logged.
            val dpm = getSystemService(Context.DEVICE_POLICY_SERVICE) as? android.app.admin.DevicePolicyManager
            if (dpm?.isDeviceOwnerApp(packageName) == true) {
                dpm.lockNow()
            }
        } catch (e: Exception) {
            Log.w("PlayerActivity", "lockNow failed (not device owner): ${e.message}")
        }
    }

    override fun onScreenOn() {
        Log.i("PlayerActivity", "Command: screen_on — turning display on")
        // HDMI-CEC wake
        if (hdmiCecController.available) {
            Log.i("HdmiCEC", "Display ON requested")
            Log.i("PlayerActivity", "HDMI-CEC display on sent")
        }
        // Restore brightness
        val layoutParams = window.attributes
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        layoutParams.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = layoutParams
        // Keep screen on and turn it on
        window.addFlags(
            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        // Playback restarts from the first item.
        engine?.skipTo(0, 0L)
    }

    // ── Tag update via remote command ──
    override fun onUpdateTags(tags: Map<String, Any?>?) {
        // Only a list under tags is accepted: null elements are dropped and the rest converted
        // with toString. A missing or non-list value leaves identity, group and audit unchanged.
        val tagList = (tags?.get("tags") as? List<*>)?.mapNotNull { it?.toString() }
        if (tagList != null) {
            deviceIdentity.update { it.copy(tags = tagList) }
            Log.i("DeviceIdentity", "Tags updated: $tagList")
            val group = tags?.get("group")?.toString()
            // The group is only updated together with a valid tag list.
            if (group != null) {
                deviceIdentity.update { it.copy(group = group) }
                Log.i("DeviceIdentity", "Group updated: $group")
            }
            // The audit record carries the tags and the group, or an empty group when none was
            // given.
            auditTrail.record("tags_updated", mapOf("tags" to tagList, "group" to (group ?: "")))
        }
    }

    // ── Playback state ──
    override fun onStateChanged(state: PlaybackState) {
        // Playback state changes need no handling here
    }

    // ── Orientation ──
    internal fun applyOrientation(orientation: String) {
        // Case-insensitive; any other value, landscape included, maps to landscape, e.g.
        // REVERSE_PORTRAIT gives reverse portrait and an empty string gives landscape.
        val targetMode = when (orientation.lowercase()) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "reverse_landscape" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            "reverse_portrait" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Only set when different, so repeated manifests do not request the same orientation
        // again.
        if (requestedOrientation != targetMode) {
            Log.i("PlayerActivity", "Applying orientation: $orientation (current=$requestedOrientation, target=$targetMode)")
            requestedOrientation = targetMode
        }
    }

    // ── Network check ──
    internal fun isNetworkAvailable(): Boolean {
        return try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            // A network with the INTERNET capability counts as available whether or not it is
            // validated; any exception counts as offline.
            caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Throwable) { false }
    }

    private fun isStorageReady(): Boolean {
        return try {
            // The cache and files directories must both exist and be writable.
            cacheDir.exists() && cacheDir.canWrite() && filesDir.exists() && filesDir.canWrite()
        } catch (_: Throwable) { false }
    }

    /**
     * Feeds every manifest emitted by SyncOrchestrator to the engine, and falls back
     * after 20s if the engine is still idle.
     */
    private fun observeActiveManifest() {
        // The manifest that the heartbeat's pending-commands signal fetches carries the commands
        // queued since; those already handled are skipped.
        scope.launch {
            // Each fetched manifest's commands go to commandExecutor; a null emission is skipped.
            manifestSync.manifest.collect { fetched -> fetched?.let { commandExecutor.processCommands(it.commands) } }
        }

        // When SyncOrchestrator emits a non-null manifest, hand it to the engine to start playback.
        scope.launch {
            syncOrchestrator.activeManifest.collectLatest { active ->
                if (active == null) return@collectLatest
                try {
                    // collectLatest cancels the handling of one manifest if a newer one arrives
                    // while that handling is still suspended.
                    activeManifestChange(active)
                } catch (e: Exception) {
                    Log.e("PlayerActivity", "Failed to feed ActiveManifest to engine", e)
                }
            }
        }

        // Still idle after 20s: force the current manifest in, or re-check whether sync may start.
        // Runs once, 20s after this call. A null engine gives a null state, so neither branch
        // fires, and any non-IDLE state is left alone.
        scope.launch {
            kotlinx.coroutines.delay(20_000)
            val state = engine?.state?.value
            val activeManifestNow: PlayerManifest? = syncOrchestrator.activeManifest.value
            when {
                state == PlaybackState.IDLE && activeManifestNow != null -> {
                    Log.w(TAG, "Fallback: still IDLE after 20s, forcing feedManifestToEngine")
                    feedManifestToEngine(activeManifestNow)
                }
                state == PlaybackState.IDLE && activeManifestNow == null -> {
                    Log.w(TAG, "Fallback: still IDLE after 20s, re-checking sync eligibility")
                    startSyncIfReady("idle_fallback_20s")
                }
            }
        }
    }

    private fun observeDownloadProgress() {
        // The overlay and its four main views must exist or nothing is observed; the count and
        // name views are optional.
        val overlay: LinearLayout = findViewById(R.id.download_overlay) ?: return
        val statusText: TextView = findViewById(R.id.download_status_text) ?: return
        val progressBar: ProgressBar = findViewById(R.id.download_progress_bar) ?: return
        val percentText: TextView = findViewById(R.id.download_percent_text) ?: return
        val countText: TextView? = findViewById(R.id.download_asset_count_text)
        val assetNameText: TextView? = findViewById(R.id.download_asset_name_text)

        // Without an engine there are no playback snapshots to combine.
        val engineSnapshots = engine?.uiState ?: return

        // Ref holders let applyDownloadProgress keep state between emissions of the collector.
        val wasDownloading = Ref.BooleanRef()
        val lastPercent = Ref.IntRef()
        // Guards against showing "ready" again while its auto-hide is still pending.
        val readyShown = Ref.BooleanRef()

        // combine emits only after every source has emitted at least once. Until then the overlay
        // is not touched. The values are appended in the order applyDownloadProgress reads them:
        // a download run on, the run's share done, the current file's share, the sync snapshot,
        // the playback snapshot, the files done and in all, the current file's name.
        scope.launch {
            combine(
                assetCache.downloadingFlow,
                assetCache.progressFlow,
                assetCache.downloadProgressFlow,
                syncOrchestrator.stateFlow,
                ::downloadProgressInputs,
            )
                    .combine(engineSnapshots, ::downloadPlaybackSnapshotCombine)
                    .combine(combine(assetCache.queueSizeFlow, assetCache.activeCountFlow) { total, active -> total - active }, ::downloadAssetDoneCombine)
                    .combine(assetCache.queueSizeFlow, ::downloadAssetTotalCombine)
                    .combine(assetCache.assetName, ::downloadNameCombine)
                    .collectLatest { os ->
                        applyDownloadProgress(os, wasDownloading, lastPercent, readyShown, overlay, statusText, progressBar, percentText, countText, assetNameText)
                    }
        }
    }

    internal fun cancelPendingHide() {
        downloadOverlayHideRunnable?.let { uiHandler.removeCallbacks(it) }
        downloadOverlayHideRunnable = null
    }

    internal fun showReadyThenHide(
        readyShown: Ref.BooleanRef,
        overlay: LinearLayout,
        statusText: TextView,
        percentText: TextView,
        progressBar: ProgressBar,
        countText: TextView?,
        assetNameText: TextView?,
    ) {
        // A ready state already showing is not shown again until its hide runs and clears
        // readyShown.
        if (readyShown.element) return
        readyShown.element = true
        overlay.visibility = View.VISIBLE
        statusText.text = "✓ PRÊT"
        percentText.text = "100%"
        progressBar.progress = 100
        countText?.visibility = View.GONE
        assetNameText?.visibility = View.GONE
        // Any earlier pending hide is dropped, so only this one fires.
        cancelPendingHide()

        val r =
                Runnable {
                    overlay.visibility = View.GONE
                    readyShown.element = false
                }
        downloadOverlayHideRunnable = r
        // After 3000 ms the overlay hides and readyShown resets, so the next finished download can
        // show ready again.
        uiHandler.postDelayed(r, 3000)
    }

    private fun observePlaybackForWatchdog() {
        val watchdogCollector = PlaybackWatchdogCollector(this)
        scope.launch {
            engine?.uiState?.collectLatest { snap ->
                watchdogCollector(snap)
                // Remember when playback stopped; cleared again once it plays.
                if (!snap.isPlaying) {
                    // Only the first non-playing snapshot sets the time, e.g. paused snapshots at
                    // 1000 and 3000 ms leave it at 1000.
                    if (pausedSinceMs == null) {
                        pausedSinceMs = System.currentTimeMillis()
                    }
                } else {
                    pausedSinceMs = null
                }
            }
        }
    }

    /**
     * After a boot that fell into safe mode, reports once that the runtime recovered, as soon as
     * playback runs again.
     */
    private fun reportRuntimeRecoveryIfReady() {
        // Needs both safe mode and a PLAYING engine; it is checked on each schedule health
        // emission.
        if (!isSafeMode || engine?.state?.value != PlaybackState.PLAYING) return
        isSafeMode = false
        scope.launch { telemetry.writeLog("info", "Runtime recovered from safe mode", "RUNTIME_RECOVERY", null) }
    }

    private fun observeScheduleEngine() {
        scope.launch {
            // Every health emission first checks for safe-mode recovery; CRITICAL forces a sync,
            // DEGRADED only logs and HEALTHY does nothing.
            scheduleEngine.health.collectLatest { health ->
                val TAG = "RxOSSchedule"
                reportRuntimeRecoveryIfReady()
                when (health.status) {
                    HealthStatus.CRITICAL -> {
                        Log.w(TAG, "Schedule health CRITICAL: ${health.issues.joinToString()}")
                        syncOrchestrator.triggerForcedSync()
                    }
                    HealthStatus.DEGRADED -> {
                        Log.i(TAG, "Schedule health DEGRADED: ${health.issues.joinToString()}")
                    }
                    HealthStatus.HEALTHY -> {
                        /* OK */
                    }
                }
            }
        }
        scope.launch {
            localScheduler.pendingCount.collectLatest { }
        }
        // The schedule engine's playlist and maintenance flag, and the local scheduler's playlist
        // while the schedule engine has none.
        val switcher = ScheduledPlaylistSwitcher(this)
        scope.launch { scheduleEngine.activePlaylistId.collect { switcher(it) } }
        val maintenance = MaintenanceModeObserver(this)
        scope.launch { scheduleEngine.maintenanceActive.collect { maintenance(it) } }
        val fallback = LocalSchedulerFallback(this)
        // The local scheduler's choice is used only while the schedule engine has no active
        // playlist at the moment the local one emits.
        scope.launch { localScheduler.activePlaylistIdFlow.collect { if (scheduleEngine.activePlaylistId.value == null) fallback(it) } }
        scope.launch {
            // CACHE_NEAR_FULL removes stale assets and CACHE_CRITICAL clears the cache; other
            // alerts are ignored.
            scheduleEngine.alerts.collectLatest { alert ->
                val TAG = "RxOSAlert"
                when (alert) {
                    "CACHE_NEAR_FULL" -> {
                        Log.w(TAG, alert)
                        assetCache.cleanupStaleAssets()
                    }

                    "CACHE_CRITICAL" -> {
                        Log.e(TAG, alert)
                        assetCache.emergencyClear()
                    }
                }
            }
        }
    }

    private fun observeSyncForWatchdog() {
        val watchdogCollector = SyncWatchdogCollector(this)
        scope.launch {
            // collectLatest cancels the 5 s wait when a new sync state arrives, so only an IDLE
            // phase lasting 5 s with no cached assets forces a sync.
            syncOrchestrator.stateFlow.collectLatest { status ->
                watchdogCollector(status)
                val TAG = "RxOSWatchdog"
                if (status.phase == SyncPhase.IDLE) {
                    delay(5_000)
                    if (assetCache.getCachedAssets().isEmpty()) {
                        Log.w(
                                TAG,
                                "Watchdog: idle for 5s with empty cache, triggering forced sync"
                        )
                        syncOrchestrator.triggerForcedSync()
                    }
                }
            }
        }
    }

    private fun registerNetworkCallback() {
        // Registers at most once while a callback is held.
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
                        // The callback runs on a connectivity thread; the sync task is launched on
                        // the Main scope instead.
                        scope.launch { NetworkAvailableSyncTask(this@PlayerActivity)() }
                    }

                    override fun onLost(network: android.net.Network) {
                        android.util.Log.w("PlayerActivity", "NETWORK_LOST")
                        // Losing a network marks sync offline but leaves its loops running.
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
        // The reference is dropped even when unregistering failed.
        networkCallback = null
    }

    /** Every 5 seconds, copies the engine heartbeat and the last rendered frame time into the TelemetryCollector. */
        private fun observeWatchdogHealth() {
        // Runs while the scope is active; engineAlive is set true each time, whatever the engine's
        // state.
        scope.launch {
            while (isActive) {
                telemetryCollector.engineAlive = true
                telemetryCollector.lastFrameAt = renderSentinel.lastFrameAt
                delay(5_000)
            }
        }
    }

        private fun setupWatchdogCallbacks() {
        // Each callback reads the engine or manifest when it runs, so a null engine makes it do
        // nothing.
        recoveryExecutor.activityContext = this
        recoveryExecutor.onSkipItem = {
            engine?.let { eng ->
                eng.reportItemCompleted("manual_skip", false)
                eng.advanceToNext()
            }
        }
        // An empty item list is loaded when no manifest is active.
        recoveryExecutor.onRestartPlayback = {
            engine?.let { eng ->
                val manifest = syncOrchestrator.activationState.value
                eng.loadPlaylist(manifest?.playlist?.items.orEmpty(), manifest?.playlist?.id)
            }
        }
        recoveryExecutor.onReloadPlaylist = {
            syncOrchestrator.activationState.value?.let { feedManifestToEngine(it) }
        }
        recoveryExecutor.onForceSync = { syncOrchestrator.forceSync() }
        recoveryExecutor.onEnterDegradedMode = {
            engine?.let { eng ->
                // Mask 0x1DC keeps the image duration, error limit, stall timeout, streaming,
                // looping and volume; prefetching is off.
                eng.applySettings(
                        PlaybackConfig.copy(eng.settings,
                                TransitionType.NONE,
                                0L,
                                0, 0,
                                false, 0x1DC
                        )
                )
            }
            // Engine runs with basic transitions (NONE type)
            android.util.Log.w("PlayerActivity", "Entered degraded mode — minimal playback")
        }
        recoveryExecutor.onReduceQuality = {
            engine?.let { eng ->
                eng.applySettings(PlaybackConfig.copy(eng.settings, null, 200L, 0, 1, false, 0x1DD))
            }
        }
        // With no active manifest the retained asset set is empty.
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
        // A second call while the guard runs returns at once; the first check comes 15 s after
        // start.
        if (syncHealthJob?.isActive == true) return
        syncHealthJob =
                scope.launch {
                    while (isActive) {
                        delay(15_000)
                        val state = syncOrchestrator.stateFlow.value
                        val jobRunning = syncOrchestrator.cycleJob?.isActive == true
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

    // ════════════════════════════════════════════════════════
    //  BOOT SEQUENCE — 4 phases
    // ════════════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hilt field injection happens in super.onCreate, so it comes before any injected field is
        // used.
        super.onCreate(savedInstanceState)

        // Phase 0: Display UI IMMEDIATELY (synchronous, in try/catch)
        try {
            setContentView(R.layout.activity_player)
            val idleView = findViewById<View?>(R.id.idle_view)
            idleView?.visibility = android.view.View.VISIBLE
            android.util.Log.i("PlayerActivity", "Phase 0: UI displayed")
        } catch (e: Throwable) {
            android.util.Log.e("PlayerActivity", "Phase 0 FATAL: Cannot set content view", e)
            // Without the layout, no boot phase runs.
            return
        }

        scope.launch {
            // The pairing check and every phase run on Main after PHASE1_DELAY_MS, with the idle
            // view already showing.
            delay(PHASE1_DELAY_MS)

            // Pre-check: verify enrollment before entering bootstrap
            var screenCode: String? = null
            try {
                val pairing = pairingManager.restorePairing()
                lastPairingContext = pairing
                android.util.Log.i("PlayerActivity", "PAIRING_CHECK: isPaired=${pairing.isPaired}, code=${pairing.screenCode}, screenId=${pairing.screenId}")
                // Unpaired, or a blank screen code, sends the user to PairingActivity and ends
                // this activity before any phase runs.
                if (!pairing.isPaired || pairing.screenCode.isNullOrBlank()) {
                    android.util.Log.w("PlayerActivity", "Device not paired — redirecting to PairingActivity")
                    startActivity(Intent(this@PlayerActivity, PairingActivity::class.java))
                    finish()
                    return@launch
                }
                screenCode = pairing.screenCode
                activeScreenCode = screenCode
            } catch (e: Throwable) {
                android.util.Log.e("PlayerActivity", "PAIRING_CHECK FAILED — checking fallback sources", e)
                // Fallback: check whether enrollment is recorded in DeviceIdentity even though the pairing check failed
                val fallbackCode = deviceIdentity.readValue("enrolled_screen_code")
                if (fallbackCode.isNullOrBlank()) {
                    android.util.Log.w("PlayerActivity", "No pairing found anywhere — redirecting to PairingActivity")
                    startActivity(Intent(this@PlayerActivity, PairingActivity::class.java))
                    finish()
                    return@launch
                }
                android.util.Log.i("PlayerActivity", "PAIRING_FALLBACK: Found screenCode in deviceIdentity: $fallbackCode")
                screenCode = fallbackCode
                activeScreenCode = fallbackCode
            }

            // Both paths that reach here set screenCode, so the return is only a null guard; the
            // Ref carries the code into the phase tasks.
            val code = Ref.ObjectRef<String>().apply { element = screenCode ?: return@launch }
            // Each runPhase catches its own failure, so later phases run even after one fails; the
            // fixed waits between phases are 1500, 3000 and 5000 ms.
            runPhase(1, "Engine init", InitPhase1Task(this@PlayerActivity, code))
            delay(1500L)
            runPhase(2, "Sync & playback", InitPhase2Task(this@PlayerActivity, code))
            delay(3000L)
            runPhase(3, "Services & watchdog", InitPhase3Task(this@PlayerActivity))
            delay(5000L)
            runPhase(4, "Diagnostics & OTA", InitPhase4Task(this@PlayerActivity))

            android.util.Log.i("PlayerActivity", "All boot phases completed (safeMode=$isSafeMode)")
        }
    }

    // ════════════════════════════════════════════════════════
    //  RemoteCommandHandler Implementation
    // ════════════════════════════════════════════════════════

    override fun onClearCache() {
        scope.launch(Dispatchers.IO) {
            cacheManager.clearAll()
            telemetry.writeLog("info", "Cache cleared (remote)", "CMD_CLEAR_CACHE", null)
        }
    }

    override fun onClearAsset(assetId: String) {
        scope.launch(Dispatchers.IO) {
            cacheManager.clearAll()
            telemetry.writeLog("info", "Asset cache cleared for: $assetId", "CMD_CLEAR_ASSET",
                mapOf("asset_id" to assetId))
        }
    }

    override fun onEmergencyOverride(payload: Map<String, Any>?) {
        scope.launch {
            telemetry.writeLog("warn", "Emergency override activated", "CMD_EMERGENCY",
                payload?.mapValues { it.value.toString() })
            // Without media_url only the warning is logged. media_type defaults to image and
            // duration_ms to 30000; a duration that is not a Number, such as the string "5000",
            // also falls back to 30000.
            val mediaUrl = payload?.get("media_url")?.toString()
            val mediaType = payload?.get("media_type")?.toString() ?: "image"
            val durationMs = (payload?.get("duration_ms") as? Number)?.toLong() ?: 30000L
            if (mediaUrl != null) {
                val emergencyItem = PlaylistItem(
                    "emergency_override",
                    "emergency",
                    mediaType,
                    mediaUrl,
                    0L,
                    null,
                    durationMs,
                    0,
                    "Emergency Override"
                )
                // Replaces the engine playlist with this single item under the playlist id
                // emergency.
                engine?.loadPlaylist(listOf(emergencyItem), "emergency")
            }
        }
    }

    override fun onForceSync() {
        scope.launch {
            syncOrchestrator.forceSync()
        }
    }

    // ════════════════════════════════════════════════════════
    //  PlaybackListener Implementation
    // ════════════════════════════════════════════════════════

    override fun onError(item: PlaylistItem, error: String) {
        scope.launch {
            telemetry.writeLog("error", "Playback error: $error on ${item.name}",
                "PLAYBACK_ERROR", mapOf("item_id" to item.id, "type" to item.type))
        }
    }

    // ════════════════════════════════════════════════════════
    //  Back Navigation — blocked
    // ════════════════════════════════════════════════════════

    override fun onBackPressed() {
        // Back press is blocked
    }

    override fun onFullDiagnostics() {
        scope.launch(Dispatchers.IO) {
            diagnosticsEngine.runFullDiagnostics(telemetryCollector)
        }
    }

    override fun onItemCompleted(
        item: PlaylistItem,
        index: Int,
        durationMs: Long,
        completed: Boolean,
        skipReason: String?
    ) {
        // The end time is taken before launching, so coroutine dispatch does not shift it.
        val endTime = System.currentTimeMillis()
        scope.launch {
            val itemId = item.id
            val assetId = item.assetId
            val playlistId = engine?.uiState?.value?.playlistId
            val startTime = endTime - durationMs
            val expectedDurationMs: Long = item.durationMs
            // A skip reason wins over completion, so a completed item with a skip reason is still
            // reported as skip.
            val completionReason = if (skipReason != null) "skip" else if (completed) "natural_end" else "error"
            // startTime is endTime minus durationMs, so this always equals durationMs.
            val actualDurationMs = endTime - startTime
            // Example: not completed, durationMs 6000 and expected 10000 gives 6000 >= 5000, so
            // partial; 4000 would be failed, as would any duration of 0.
            val status = if (completed) {
                "success"
            } else if (actualDurationMs > 0L && actualDurationMs >= expectedDurationMs * 0.5) {
                "partial"
            } else {
                "failed"
            }

            // Sign the proof-of-play record keyed by the device id; fall back to a short hash
            val signature = try {
                val deviceId = deviceIdentity.getOrCreateDeviceUuid()
                val payload = "$itemId|$startTime|$endTime|$actualDurationMs|$completed|$deviceId"
                val mac = Mac.getInstance("HmacSHA256")
                // The device id is both the HMAC key and the payload's last field; the digest is
                // written as lowercase hex, 64 characters.
                mac.init(SecretKeySpec(deviceId.toByteArray(Charsets.UTF_8), "HmacSHA256"))
                mac.doFinal(payload.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                // The fallback takes the hashCode of itemId and startTime as an unsigned 32-bit
                // value in hex, e.g. a hashCode of -1 gives ffffffff, kept to 8 characters.
                Log.w("Telemetry", "HMAC computation failed, using fallback", e)
                ("$itemId|$startTime".hashCode().toLong() and 0xffffffffL).toString(16).take(8)
            }

            fun formatUtc(date: Date): String {
                // A new formatter per call; output is UTC with milliseconds and a literal Z.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                return format.format(date)
            }

            val startedAt = formatUtc(Date(startTime))
            val endedAt = formatUtc(Date(endTime))
            val recordedAt = formatUtc(Date())

            val entry = PopEntry(
                itemId, assetId, playlistId, null, startedAt, endedAt, expectedDurationMs,
                actualDurationMs, actualDurationMs, 0, completionReason, status, completed,
                skipReason, signature, recordedAt
            )
            val json = telemetry.gson.toJson(entry)
            // The record is stored as JSON in the pending proof-of-play table.
            telemetry.popDao.insert(PendingPopEntity(json = json))
        }
    }

    override fun onNetworkDiagnostics() {
        scope.launch(Dispatchers.IO) {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }

            // Capabilities are null without an active network, so every capability check then
            // reads false and both bandwidths 0.
            val diag = mutableMapOf<String, Any>(
                "has_network" to (activeNetwork != null),
                "has_internet" to (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true),
                "has_validated" to (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true),
                "is_wifi" to (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true),
                "is_cellular" to (caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true),
                "is_ethernet" to (caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true),
                "link_downstream_kbps" to (caps?.linkDownstreamBandwidthKbps ?: 0),
                "link_upstream_kbps" to (caps?.linkUpstreamBandwidthKbps ?: 0),
            )

            // Ping test
            try {
                val start = System.currentTimeMillis()
                // Sends three pings with a 5 s wait each; ping_ms is the whole process time, not a
                // round-trip time.
                val process = Runtime.getRuntime().exec("ping -c 3 -W 5 ${diagnosticsEngine.pingHost}")
                process.waitFor()
                val elapsed = System.currentTimeMillis() - start
                diag["ping_ms"] = elapsed
                // Exit value 0 counts as success.
                diag["ping_success"] = process.exitValue() == 0
            } catch (e: Exception) {
                diag["ping_success"] = false
                diag["ping_error"] = e.message ?: ""
            }

            // DNS check
            try {
                val start = System.currentTimeMillis()
                // Only the host of backendUrl is resolved; dns_ms is the lookup time.
                InetAddress.getByName(java.net.URI(diagnosticsEngine.backendUrl).host)
                val elapsed = System.currentTimeMillis() - start
                diag["dns_ms"] = elapsed
                diag["dns_success"] = true
            } catch (e: Exception) {
                diag["dns_success"] = false
            }

            telemetry.writeLog(
                "info", "Network diagnostics completed", "CMD_NET_DIAG", diag
            )
        }
    }

    override fun onOrientationChange(orientation: String) {
        applyOrientation(orientation)
        scope.launch {
            telemetry.writeLog("info",
                "Orientation changed to $orientation", "CMD_ORIENT",
                mapOf("orientation" to orientation))
        }
    }

    override fun onOtaCheck() {
        scope.launch {
            logManager.logOta(LogLevel.INFO, "Manual OTA check triggered (remote)", "CMD_OTA_CHECK")
            withContext(Dispatchers.IO) { OtaCheckRunner(otaManager).run() }
        }
    }

    override fun onOtaInstall(params: Map<String, Any>?) {
        scope.launch { OtaInstallTask(params, this@PlayerActivity)() }
    }

    override fun onPause() {
        super.onPause()
        // Failures here must not block pausing
        try { powerRecovery.stop() } catch (e: Throwable) {}
        // The save is launched, so onPause does not wait for it.
        scope.launch { try { savePlaybackState() } catch (e: Throwable) {} }
    }

    public override fun onResume() {
        super.onResume()
        // Immersive mode, alive flags, display state and power recovery are reapplied on every
        // resume, each guarded by runCatching.
        runCatching { KioskManager.applyImmersiveMode(this) }
        runCatching { appSentinel.isActivityAlive = true; WatchdogService.running?.isPlayerActivityAlive = true }
        runCatching { renderSentinel.notifyDisplayState(true) }
        runCatching { powerRecovery.onActivityResumed() }
        scope.launch {
            // Without network, skip sync and play straight from cached content.
            if (isNetworkAvailable()) {
                startSyncIfReady("activity_resume")
            } else {
                Log.i("PlayerActivity",
                    "OFFLINE_RESUME: No network — resuming from cached content")
                resumeFromCachedContent()
            }
        }
    }

    // REMOTE COMMAND IMPLEMENTATIONS

    override fun onPausePlayback() {
        engine?.pause()
        scope.launch { telemetry.writeLog(
            "info",
            "Playback paused (remote)", "CMD_PAUSE", null,
        ) }
    }

    override fun onRefreshConfig() {
        scope.launch { syncOrchestrator.forceSync() }
    }

    override fun onSetVolume(level: Int) {
        val audioMgr = getSystemService(AUDIO_SERVICE) as AudioManager
        val maxVol = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Percent to a stream index with integer division, e.g. level 50 with max 15 gives 7,
        // while 150 gives 22 and then 15 after coercion.
        val targetVol = (level * maxVol / 100).coerceIn(0, maxVol)
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0)
    }

    override fun onSetBrightness(level: Int) {
        val lp = window.attributes
        // Percent to window brightness, e.g. 50 gives 0.5 and anything above 100 gives 1.0.
        lp.screenBrightness = (level / 100f).coerceAtMost(1.0f)
        window.attributes = lp
    }

    override fun onScreenshot() {
        scope.launch {
            screenshotService.capture(
                "on_demand",
            )
        }
    }

    override fun onRestartApp() {
        // The state is saved and telemetry flushed before the process ends.
        scope.launch {
            // State and telemetry are saved before the relaunch, and exit(0) ends the process
            // after finish.
            savePlaybackState()
            telemetry.forceFlush()
            val intent = packageManager.getLaunchIntentForPackage(
                packageName
            )?.apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
            }
            startActivity(intent)
            finish()
            Runtime.getRuntime().exit(0)
        }
    }

    override fun onRebootDevice() {
        scope.launch {
            savePlaybackState()
            telemetry.forceFlush()
            // Waits 500 ms after the flush before asking su to reboot; only an exception while
            // starting the command is logged.
            delay(500)
            try {
                val runtime = Runtime.getRuntime()
                runtime.exec(arrayOf("su", "-c", "reboot"))
            } catch (e: Exception) {
                telemetry.writeLog(
                    "error",
                    "Reboot failed",
                    "REBOOT_FAIL",
                    null,
                )
            }
        }
    }

    override fun onRollbackVersion() {
        scope.launch {
            logManager.logOta(LogLevel.WARN,
                "Rollback requested (remote)", "CMD_ROLLBACK")
            otaManager.rollback()
            syncOrchestrator.forceSync()
        }
    }

    override fun onPlaylistCompleted() {
        Log.i("PlayerActivity", "Playlist completed")
    }

    override fun onRotateToken(params: Map<String, Any>?) {
        // No token means nothing happens.
        val token = params?.get("token")?.toString() ?: return
        scope.launch {
            // Update the stored token
            val identity = enrollmentManager.identity
            // The enrolled screen id and code are both required; a missing workspace id becomes an
            // empty string.
            val screenId = identity
                .readValue("enrolled_screen_id") ?: return@launch
            val code = identity
                .readValue("enrolled_screen_code")
                ?: return@launch
            val workspaceId = identity
                .readValue("enrolled_user_id") ?: ""
            identity.editPreferences(EnrollmentWriter(0, workspaceId, token, screenId, code))
            identity.backupPairing(code, screenId, workspaceId)
            Log.i("DeviceIdentity", "Enrollment saved: screen=$code")
            // Log to audit trail
            val audit = enrollmentManager.auditTrail
            audit.log("token_rotated",
                mapOf("screen_id" to screenId))
            Log.i("Enrollment",
                "Enrollment token rotated")
        }
    }

    override fun onPlaybackDiagnostics() {
        scope.launch(Dispatchers.IO) {
            val snapshot = diagnosticsEngine.buildPlaybackSnapshot(
                telemetryCollector
            )
            val meta = diagnosticsEngine.playbackToMap(snapshot)
            telemetry.writeLog(
                "info",
                "Playback diagnostics completed",
                "CMD_PLAYBACK_DIAG",
                meta,
            )
        }
    }

    // ── RemoteCommandHandler ──────────────────────────────────────────────────

    override fun onUpdateConfig(payload: Map<String, Any?>) {
        scope.launch {
            syncOrchestrator.forceSync()
        }
    }

    override fun onUploadLogs() {
        scope.launch {
            telemetry.forceFlush()
            telemetry.writeLog("info", "Logs uploaded on demand", "CMD_UPLOAD_LOGS", null)
        }
    }

    override fun onStorageDiagnostics() {
        scope.launch(Dispatchers.IO) {
            val storage = diagnosticsEngine.collectStorage()
            telemetry.writeLog("info", "Storage diagnostics completed", "CMD_STORAGE_DIAG",
                diagnosticsEngine.storageToMap(storage))
        }
    }

    override fun onSwitchPlaylist(playlistId: String) {
        scope.launch {
            telemetry.writeLog("info", "Switching to playlist $playlistId (remote)",
                "CMD_SWITCH_PL", mapOf("playlist_id" to playlistId))
            syncOrchestrator.forceSync()
        }
    }

    override fun onUnenroll() {
        scope.launch {
            savePlaybackState()
            telemetry.forceFlush()
            enrollmentManager.unenroll()
            // The stored pairing goes too, so the next start finds the device unpaired.
            for (key in listOf("screen_code", "screen_id", "tenant_id")) screenConfigDao.set(ScreenConfigEntity(key, ""))
            // Navigate back to pairing screen
            startActivity(Intent(this@PlayerActivity, PairingActivity::class.java))
            finish()
        }
    }

    // ── System ────────────────────────────────────────────────────────────────

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Failures while re-applying immersive mode are ignored
            try {
                // Re-applies immersive mode each time the window regains focus, e.g. after a
                // system dialog closes.
                KioskManager.applyImmersiveMode(this)
            } catch (e: Throwable) {
            }
        }
    }
}
