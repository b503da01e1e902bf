package app.mellatia.native_player.ui

import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.util.Log
import android.view.Choreographer
import android.view.KeyEvent
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import playback.PlaybackEngine
import app.playback.PlaybackListener
import app.playback.PlaybackResources
import app.playback.SupabaseSyncHolder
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
import runtime.PersistContinuation
import runtime.PolicyEngine
import runtime.PowerRecovery
import app.runtime.RemoteCommandHandler
import app.runtime.ScheduleEngine
import app.runtime.ScreenConfigRepository
import app.runtime.ScreenshotUploader2
import runtime.Telemetry
import app.supabase.SupabaseApi
import sync.SyncOrchestrator
import app.mellatia.native_player.data.model.PlaylistItem
import app.mellatia.player.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Full-screen player activity that also acts as the playback listener and remote command handler.
 * Its onDestroy tears down every background job it knows about, each step isolated so that one
 * failure cannot skip the rest.
 */
@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), PlaybackListener, RemoteCommandHandler {

    // ── Engine ────────────────────────────────────────────────────────────────
    private var engine: PlaybackEngine? = null

    // ── Injected ──────────────────────────────────────────────────────────────
    @Inject lateinit var supabaseApi: SupabaseApi
    @Inject lateinit var deviceIdentity: DeviceIdentity
    @Inject lateinit var deviceMonitor: DeviceHealthCollector
    @Inject lateinit var heartbeat: HeartbeatWorker
    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var logManager: LogManager
    @Inject lateinit var pairingManager: ScreenConfigRepository
    @Inject lateinit var scheduleEngine: ScheduleEngine              // schedules
    @Inject lateinit var splitScreenManager: PlaybackResources         // multi-screen
    @Inject lateinit var wallManager: SupabaseSyncHolder             // video wall
    @Inject lateinit var manifestSync: ManifestSyncManager           // sync
    @Inject lateinit var syncOrchestrator: SyncOrchestrator          // sync orchestrator
    @Inject lateinit var telemetryCollector: HeartbeatBuilder       // telemetry
    @Inject lateinit var enrollmentManager: DeviceUnenroller       // enrollment
    @Inject lateinit var screenshotService: ScreenshotUploader2         // screenshots
    @Inject lateinit var diagnosticsEngine: DiagnosticsReporter            // diagnostics
    @Inject lateinit var otaManager: OtaManager                    // OTA update
    @Inject lateinit var kioskManager: KioskManager                // kiosk mode
    @Inject lateinit var localScheduler: LocalScheduler            // offline scheduler
    @Inject lateinit var crashReporter: CrashReporter              // crash reporting
    @Inject lateinit var incidentTracker: IncidentTracker           // incidents
    @Inject lateinit var policyEngine: PolicyEngine                 // policy engine
    @Inject lateinit var deviceHardening: DeviceHardening         // security hardening
    @Inject lateinit var hdmiCecController: HdmiCecController          // HDMI-CEC
    @Inject lateinit var powerRecovery: PowerRecovery             // power recovery

    private var syncHealthJob: Job? = null // track sync health monitoring job
    var isMaintenanceMode = false

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings. Everything launched here
     * runs on the main thread and is cancelled together in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val uiHandler = Handler(Looper.getMainLooper())

    override fun onApplyPolicy(params: Map<String, Any>?) {
        val gson = policyEngine.gson
        if (params != null) {
            try {
                val json = gson.toJson(params)
                // Round-trips the untyped map through JSON to build a PersistContinuation. Any
                // mapping error is logged and the policy is not applied.
                val policy = gson.fromJson(json, PersistContinuation::class.java)
                policyEngine.applyPolicy(policy)
            } catch (e: Exception) {
                Log.e("PolicyEngine", "Failed to parse policy from config: ${e.message}")
            }
        }
        // The audit entry is written even when params is null or parsing failed. The version falls
        // back to an empty string when absent.
        val version = params?.get("version") ?: ""
        auditTrail.log("policy_applied", mapOf("version" to version))
    }

    // Liveness heartbeat — reposts itself every 2s, cancelled in onDestroy()
    private val uiHeartbeatRunnable = object : Runnable {
        override fun run() {
            appSentinel.notifyUiAlive()
            // Reposts every 2000 ms until removeCallbacks in onDestroy stops the chain.
            uiHandler.postDelayed(this, 2000L)
        }
    }

    // Frame callback for render health — re-registers itself each frame, removed in onDestroy()
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            renderSentinel.notifyFrameRendered()
            // Posting again from inside doFrame yields one callback per frame until it is removed.
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    override fun onDestroy() {
        // Stop the liveness and render watchdog callbacks before the engine is released.
        try { appSentinel.setActivityAlive(false) } catch (_: Throwable) {}
        try { uiHandler.removeCallbacks(uiHeartbeatRunnable) } catch (_: Throwable) {}
        try { Choreographer.getInstance().removeFrameCallback(frameCallback) } catch (_: Throwable) {}

        // ── Power Recovery: cancel watchdog alarm + record clean shutdown ──
        try {
            powerRecovery.cancelWatchdogAlarm()
        } catch (_: Throwable) {}
        try {
            // Clearing dirty_shutdown marks this exit as clean for power recovery. apply() writes
            // asynchronously, so the value may not reach disk if the process dies at once.
            powerRecovery.prefs.edit()
                .putBoolean("dirty_shutdown", false)
                .putLong("last_clean_shutdown", System.currentTimeMillis())
                .apply()
            powerRecovery.cancelWatchdogAlarm()
            android.util.Log.i("PowerRecovery", "Clean shutdown recorded")
        } catch (_: Throwable) {}

        // Force flush telemetry synchronously (best-effort — runs on IO thread)
        try {
            // runBlocking holds the calling thread until forceFlush returns. The work runs on IO,
            // but the caller still waits. It runs before scope.cancel() so buffered telemetry is
            // written before the process can exit.
            kotlinx.coroutines.runBlocking(Dispatchers.IO) { telemetry.forceFlush() }
        } catch (_: Throwable) {}

        // Release engine
        try {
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
        try { otaManager.pendingJob?.cancel() } catch (_: Throwable) {}
        try { telemetry.logFlushJob?.cancel(); telemetry.popFlushJob?.cancel() } catch (_: Throwable) {}

        // The activity scope is cancelled last, after the component jobs, and just before
        // super.onDestroy().
        try { scope.cancel() } catch (_: Throwable) {}
        super.onDestroy()
    }

    // ── PlaybackListener ──────────────────────────────────────────────────────
    override fun onItemStarted(item: PlaylistItem, index: Int) {
        // Each item start counts as a liveness signal for the heartbeat timestamp.
        telemetryCollector.lastHeartbeatMs = System.currentTimeMillis()
        manifestSync.lastScreenCode = item.id
        // Notify render sentinel that a transition completed
        renderSentinel.notifyTransitionCompleted()
    }

    // ── Key events ────────────────────────────────────────────────────────────
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Returning true consumes these keys, so the default navigation does not run while the
            // player is shown.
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
     * Locking is delegated entirely to the kiosk manager. Unlocking is handled here, step by step.
     */
    override fun onKioskToggle(shouldLock: Boolean) {
        if (shouldLock) {
            kioskManager.startKiosk(this)
        } else {
            if (kioskManager.kioskActive) {
                try {
                    // Lock task is only stopped for level 2 and above. A failure is logged and the
                    // release still goes on to clear restrictions and flags.
                    if (kioskManager.kioskLevel >= 2) stopLockTask()
                } catch (e: Exception) {
                    Log.w("KioskManager", "stopLockTask failed", e)
                }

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
                        // Each restriction is cleared on its own, so one rejected key does not
                        // leave the remaining ones set.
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

                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                )
                // State is reset only after the restrictions and flags are cleared. Because the
                // branch checks kioskActive, a second unlock request does nothing.
                kioskManager.kioskActive = false
                kioskManager.kioskLevel = 0
                Log.i("KioskManager", "Kiosk mode released")
            }
        }
    }

    // ── RemoteCommandHandler implementation ──────────────────────────────────

    override fun onMaintenanceMode(enabled: Boolean) {
        isMaintenanceMode = enabled
        if (enabled) {
            engine?.pause()
            val idleView = findViewById<android.view.View>(R.id.idle_view)
            idleView?.visibility = android.view.View.VISIBLE
        } else {
            val idleView = findViewById<android.view.View>(R.id.idle_view)
            idleView?.visibility = android.view.View.GONE
            // Leaving maintenance re-feeds the current manifest rather than resuming the engine.
            // If no manifest is active yet, the idle view is hidden but playback does not restart.
            val manifest = syncOrchestrator.activationState.value
            if (manifest != null) feedManifestToEngine(manifest)
        }
        // Logging runs in the activity scope, so it is dropped if the activity is destroyed before
        // the coroutine runs.
        scope.launch {
            telemetry.writeLog("info", "Maintenance mode: ${if (enabled) "ON" else "OFF"}",
                if (enabled) "CMD_MAINT_ON" else "CMD_MAINT_OFF", null)
        }
    }
}
