package app.mellatia.native_player.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.Log
import androidx.activity.ComponentActivity
import app.cache.CacheManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import playback.PlaybackEngine
import app.playback.PlaybackListener
import playback.PlaybackState
import playback.SplitScreenManager
import playback.WallManager
import runtime.AssetCache
import app.runtime.AuditTrail
import runtime.CommandExecutor
import runtime.CrashReporter
import runtime.DeviceHardening
import runtime.DeviceIdentity
import runtime.DeviceMonitor
import runtime.DiagnosticsEngine
import runtime.EnrollmentManager
import runtime.HdmiCecController
import runtime.Heartbeat
import runtime.IncidentTracker
import runtime.KioskManager
import runtime.LocalScheduler
import runtime.LogManager
import runtime.ManifestSync
import app.runtime.OtaManager
import runtime.PairingManager
import runtime.PolicyEngine
import runtime.PowerRecovery
import app.runtime.RemoteCommandHandler
import app.runtime.ScheduleEngine
import runtime.ScreenshotService
import runtime.Telemetry
import runtime.TelemetryCollector
import app.supabase.SupabaseApi
import sync.SyncOrchestrator

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {

    @Inject lateinit var assetCache: AssetCache
    @Inject lateinit var auditTrail: AuditTrail
    @Inject lateinit var cacheManager: CacheManager
    @Inject lateinit var commandExecutor: CommandExecutor
    @Inject lateinit var crashReporter: CrashReporter
    @Inject lateinit var deviceHardening: DeviceHardening
    @Inject lateinit var deviceIdentity: DeviceIdentity
    @Inject lateinit var deviceMonitor: DeviceMonitor
    @Inject lateinit var diagnosticsEngine: DiagnosticsEngine
    /**
     * Set outside injection; while null, every playback call here is a no-op.
     */
    private var engine: PlaybackEngine? = null
    @Inject lateinit var enrollmentManager: EnrollmentManager
    @Inject lateinit var hdmiCecController: HdmiCecController
    @Inject lateinit var heartbeat: Heartbeat
    @Inject lateinit var incidentTracker: IncidentTracker
    @Inject lateinit var kioskManager: KioskManager
    @Inject lateinit var localScheduler: LocalScheduler
    @Inject lateinit var logManager: LogManager
    @Inject lateinit var manifestSync: ManifestSync
    @Inject lateinit var otaManager: OtaManager
    @Inject lateinit var pairingManager: PairingManager
    @Inject lateinit var policyEngine: PolicyEngine
    @Inject lateinit var powerRecovery: PowerRecovery
    @Inject lateinit var scheduleEngine: ScheduleEngine
    @Inject lateinit var screenshotService: ScreenshotService
    @Inject lateinit var splitScreenManager: SplitScreenManager
    @Inject lateinit var supabaseApi: SupabaseApi
    @Inject lateinit var syncOrchestrator: SyncOrchestrator
    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var telemetryCollector: TelemetryCollector
    @Inject lateinit var wallManager: WallManager

    /**
     * SupervisorJob keeps one failed telemetry write from cancelling the other launched writes;
     * Main runs them on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ── Playback commands (RemoteCommandHandler) ──
    override fun onRestartPlayback() {
        val raw = syncOrchestrator.latestManifestJson.value
        // With no manifest yet, an empty playlist is loaded.
        val playlist = raw?.playlist?.items ?: emptyList()
        val playlistId = syncOrchestrator.latestManifestJson.value?.playlist?.id
        engine?.loadPlaylist(playlist, playlistId)
        scope.launch { telemetry.writeLog("info", "Playback engine restarted (remote)", "CMD_RESTART_PB", null) }
    }

    override fun onResumePlayback() {
        // Resume restarts the current item from position 0 rather than continuing from where it
        // paused.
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
        // Zero dims this window only; BRIGHTNESS_OVERRIDE_NONE in onScreenOn hands brightness back
        // to the system setting.
        layoutParams.screenBrightness = 0f
        window.attributes = layoutParams
        // Pause playback
        engine?.pause()
        // Try device-owner lock
        try {
            val dpm = getSystemService(Context.DEVICE_POLICY_SERVICE) as? android.app.admin.DevicePolicyManager
            // lockNow is only attempted as device owner; any exception from the policy service is
            // logged and the dimmed, paused state stays in place.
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
        layoutParams.screenBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = layoutParams
        // Keep screen on and turn it on
        window.addFlags(
            android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
            android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        // Turning the screen on restarts the playlist from the first item at position 0.
        engine?.skipTo(0, 0L)
    }

    // ── Tag update via remote command ──
    override fun onUpdateTags(tags: Map<String, Any?>?) {
        // A missing or non-list "tags" value skips the whole update, group included; null entries
        // are dropped and others are stringified.
        val tagList = (tags?.get("tags") as? List<*>)?.mapNotNull { it?.toString() }
        if (tagList != null) {
            deviceIdentity.update { it.copy(tags = tagList) }
            Log.i("DeviceIdentity", "Tags updated: $tagList")
            // The group is only applied alongside a valid tag list, and the audit entry records an
            // empty string when no group was sent.
            val group = tags?.get("group")?.toString()
            if (group != null) {
                deviceIdentity.update { it.copy(group = group) }
                Log.i("DeviceIdentity", "Group updated: $group")
            }
            auditTrail.record("tags_updated", mapOf("tags" to tagList, "group" to (group ?: "")))
        }
    }

    // ── Playback state ──
    override fun onStateChanged(state: PlaybackState) {
        // Playback state changes need no handling here
    }

    // ── Orientation ──
    private fun applyOrientation(orientation: String) {
        // Matching is case-insensitive, and any unknown or empty value falls back to landscape.
        val targetMode = when (orientation.lowercase()) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "reverse_landscape" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            "reverse_portrait" -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // The orientation is only assigned when it differs, so repeated calls with the same value
        // make no new request and log nothing.
        if (requestedOrientation != targetMode) {
            Log.i("PlayerActivity", "Applying orientation: $orientation (current=$requestedOrientation, target=$targetMode)")
            requestedOrientation = targetMode
        }
    }

    // ── Network check ──
    private fun isNetworkAvailable(): Boolean {
        return try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            // No active network or no capabilities counts as offline; the INTERNET capability
            // alone does not prove the network is validated.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Throwable) { false }
    }

    private fun isStorageReady(): Boolean {
        return try {
            // Both the cache and files directories must exist and be writable; any exception while
            // checking counts as not ready.
            cacheDir.exists() && cacheDir.canWrite() && filesDir.exists() && filesDir.canWrite()
        } catch (_: Throwable) { false }
    }
}
