package app.mellatia.native_player.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.ui.PlayerView
import app.cache.CacheManager
import app.playback.PlaybackConfig
import app.playback.PlaybackController
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import app.playback.PlaybackResources
import app.playback.PlaybackWebViewClient
import app.playback.SupabaseSyncHolder
import app.playback.TransitionType
import app.playback.YouTubeJsBridge
import runtime.IncidentTracker
import app.runtime.ManifestSyncManager
import app.runtime.PairingContext
import app.runtime.RemoteCommandHandler
import runtime.ScreenshotService
import sync.SyncOrchestrator
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.watchdog.WatchdogOrchestrator
import app.mellatia.player.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), PlaybackListener, RemoteCommandHandler {

    companion object {
        private const val TAG = "PlayerActivity"
    }

    @Inject lateinit var wallManager: SupabaseSyncHolder
    @Inject lateinit var screenConfigDao: ScreenConfigDao

    private var engine: PlaybackEngine? = null

    @Inject lateinit var splitScreenManager: PlaybackResources

    /**
     * SupervisorJob keeps one failed child from cancelling the others, so a crashing poller does
     * not stop playback jobs. Work on this scope runs on the main thread unless a dispatcher is
     * given.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var syncInitialized = false

    @Inject lateinit var incidentTracker: IncidentTracker
    @Inject lateinit var cacheManager: CacheManager
    @Inject lateinit var manifestSync: ManifestSyncManager
    @Inject lateinit var screenshotService: ScreenshotService
    @Inject lateinit var syncOrchestrator: SyncOrchestrator

    private var lastPairingContext: PairingContext? = null

    private val uiHandler = Handler(Looper.getMainLooper())

    private val uiHeartbeatRunnable = object : Runnable {
        override fun run() {
            appSentinel.notifyUiAlive()
            // The runnable reposts itself, so the UI sentinel hears from the main looper every 2 s
            // until the callback is removed from uiHandler.
            uiHandler.postDelayed(this, 2_000L)
        }
    }

    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            renderSentinel.notifyFrameRendered()
            // Frame callbacks fire once, so it re-registers each frame to report rendering
            // continuously.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    private suspend fun initPhase1Engine(screenCode: String) {
        Log.i(TAG, "RUNTIME_READY: screenCode=$screenCode, screenId=${lastPairingContext?.screenId}")

        // Kiosk lockdown failure is logged and startup continues without it.
        try { kioskManager.lockDown(this) } catch (t: Throwable) { Log.w(TAG, "Kiosk lockdown failed (non-fatal)", t) }

        val engine = PlaybackEngine(this, assetCache, scope, okHttpClient)
        this.engine = engine

        val pvA = findViewById<PlayerView>(R.id.player_view_a)
        val pvB = findViewById<PlayerView>(R.id.player_view_b)
        val ivA = findViewById<ImageView>(R.id.image_view_a)
        val ivB = findViewById<ImageView>(R.id.image_view_b)
        val idleView = findViewById<ImageView>(R.id.idle_view)

        engine.playerViewA = pvA
        engine.playerViewB = pvB
        engine.imageViewA = ivA
        engine.imageViewB = ivB
        engine.idleView = idleView

        val playerA = engine.createPlayer()
        pvA.player = playerA
        engine.playerA = playerA

        val playerB = engine.createPlayer()
        pvB.player = playerB
        engine.playerB = playerB

        engine.controllerA = PlaybackController(engine.scope)
        engine.controllerB = PlaybackController(engine.scope)

        val webViewYt = findViewById<WebView>(R.id.web_view_youtube)
        engine.webView = webViewYt
        // findViewById may return null if the layout lacks this view; all WebView setup is then
        // skipped, while engine.webView is still assigned.
        webViewYt?.apply {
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
                    ua.isBlank() -> "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                    else -> ua
                        .replace("; wv", "")
                        .replace(" Version/4.0", "")
                        .replace("wv)", ")")
                        .let {
                            // The tag is appended only if absent, so running this setup again does
                            // not stack duplicate tags.
                            if (it.contains("Brightwell-Signage/1.0")) it else "$it Brightwell-Signage/1.0"
                        }
                }
            }

            // CookieManager is a process-wide singleton; third-party cookie acceptance is set for
            // this WebView only.
            val cookieManager = android.webkit.CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(this, true)
            cookieManager.flush()

            setBackgroundColor(android.graphics.Color.BLACK)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            webChromeClient = android.webkit.WebChromeClient()
            webViewClient = PlaybackWebViewClient(engine)
            // Pages loaded in this WebView can call the bridge as window.AndroidBridge, because
            // JavaScript is enabled above.
            addJavascriptInterface(YouTubeJsBridge(engine), "AndroidBridge")
        }

        // The listener is set before configure so callbacks raised during configuration reach this
        // activity.
        engine.listener = this
        engine.configure(PlaybackConfig(TransitionType.CROSSFADE, 800))
        commandExecutor.handler = this

        try { screenshotService.window = window } catch (t: Throwable) { Log.w(TAG, "Screenshot window setup failed (non-fatal)", t) }

        try {
            val cachedOrientation = screenConfigDao.get("orientation")
            if (!cachedOrientation.isNullOrBlank()) {
                // The orientation change is switched onto the main thread whichever dispatcher the
                // caller is on.
                withContext(Dispatchers.Main) { applyCachedOrientation(this@PlayerActivity, cachedOrientation) }
            }
        } catch (t: Throwable) { Log.w(TAG, "Failed to apply cached orientation (non-fatal)", t) }

        try {
            // Runs on IO; any failure here is swallowed without logging.
            withContext(Dispatchers.IO) { manifestSync.screenCodeSync() }
        } catch (_: Throwable) {}

        try {
            // Wall polling needs a screenId. Without one it is skipped here and is not started
            // later in this method.
            val wallScreenId = lastPairingContext?.screenId
            if (!wallScreenId.isNullOrBlank()) {
                // Cancel any earlier poller first so repeated init never leaves two polling the
                // same screen.
                wallManager.refreshJob?.cancel()
                wallManager.refreshJob = scope.launch(Dispatchers.IO) {
                    wallManager.wallPoller(wallScreenId)
                }
                val zonePrimary = findViewById<View>(R.id.zone_primary)
                scope.launch { zonePrimary.zonePrimaryInit(this@PlayerActivity) }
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
                val splitContainer = findViewById<FrameLayout>(R.id.split_container)
                val zonePrimaryForSplit = findViewById<View>(R.id.zone_primary)
                scope.launch { splitContainer.splitScreenInit(this@PlayerActivity, zonePrimaryForSplit) }
            }
        } catch (t: Throwable) { Log.w(TAG, "Split screen init failed (non-fatal)", t) }
    }

    private suspend fun initPhase2(screenCode: String) {
        // initialize runs once per activity instance. The flag is set only after it returns, so if
        // it throws, the next call retries.
        if (!syncInitialized) {
            syncOrchestrator.initialize(screenCode)
            syncInitialized = true
        }

        observeActiveManifest()
        restorePlaybackState()
        registerNetworkCallback()
        startSyncHealthGuard()
        startSyncIfReady(reason = "phase2_boot")

        scope.launch { initPhase2Block(this@PlayerActivity, screenCode) }

        observeDownloadProgress()

        Log.i(TAG, "Phase 2: Sync initialized, waiting for manifest")
    }

    private suspend fun initPhase3() {
        // With no active manifest, config is null and every interval below falls back to its
        // default.
        val manifest = syncOrchestrator.activationState.value
        val config = manifest?.config
        val policy = syncOrchestrator.policyFetcher.policies

        // Seconds to milliseconds, e.g. the 300 s default gives 300,000 ms.
        val popIntervalMs = (config?.popReportIntervalS ?: 300) * 1000L
        // The 600 s default gives 600,000 ms.
        val logIntervalMs = (config?.logUploadIntervalS ?: 600) * 1000L

        telemetry.logFlushJob?.cancel()
        telemetry.popFlushJob?.cancel()

        telemetry.logFlushJob = scope.launch { popFlushLoop(popIntervalMs, telemetry) }
        telemetry.popFlushJob = scope.launch { logFlushLoop(logIntervalMs, telemetry) }

        localScheduler.scope = scope
        // Each job is cancelled before relaunch so re-entering this phase replaces the loop rather
        // than duplicating it.
        localScheduler.job?.cancel()
        localScheduler.job = scope.launch { schedulePoller(localScheduler) }

        try {
            scheduleEngine.start()
            scheduleEngine.attach(scope)
            observeScheduleEngine()
        } catch (t: Throwable) {
            Log.w(TAG, "Schedule engine init failed (non-fatal)", t)
        }

        // ── IncidentTracker scope wiring ─────────────────────────────
        try {
            incidentTracker.scope = scope
        } catch (_: Throwable) {}

        // The capture loop is started only when the policy enables screenshots.
        if (policy.screenshotEnabled) {
            try {
                // The 900 s default gives 900,000 ms.
                val screenshotIntervalMs = (config?.screenshotIntervalS ?: 900) * 1000L
                screenshotService.captureJob?.cancel()
                screenshotService.captureJob = scope.launch {
                    screenshotService.periodicSyncLoop(screenshotIntervalMs)
                }
            } catch (t: Throwable) { Log.w(TAG, "Screenshot service failed (non-fatal)", t) }
        }

        try {
            hdmiCecController.start()
        } catch (t: Throwable) { Log.w(TAG, "HDMI-CEC init failed (non-fatal)", t) }

        // Volume and brightness come from the fetched policy; failures are ignored so later setup
        // still runs.
        try { onSetVolume(policy.volumeLevel) } catch (_: Throwable) {}
        try { onSetBrightness(policy.brightnessLevel) } catch (_: Throwable) {}

        try {
            setupWatchdogCallbacks()
            // The activity is marked alive before the UI and frame heartbeats begin reporting.
            appSentinel.setActivityAlive(true)
            uiHandler.post(uiHeartbeatRunnable)
            Choreographer.getInstance().postFrameCallback(frameCallback)
        } catch (t: Throwable) { Log.w(TAG, "Watchdog callback setup failed (non-fatal)", t) }

        try {
            WatchdogOrchestrator.start(this)
        } catch (t: Throwable) { Log.w(TAG, "WatchdogOrchestrator start failed (non-fatal)", t) }

        observePlaybackForWatchdog()
        observeSyncForWatchdog()
        observeWatchdogHealth()

        // Periodic cache integrity sweep every 6 hours
        try {
            cacheManager.job?.cancel()
            cacheManager.job = scope.launch(Dispatchers.IO) {
                // 21,600,000 ms = 6 × 3,600,000 ms.
                cacheManager.periodicSweep(21_600_000L)
            }
        } catch (t: Throwable) { Log.w(TAG, "Cache integrity scan failed (non-fatal)", t) }
    }

}
