package app.mellatia.native_player.ui

import android.content.Intent
import android.media.AudioManager
import android.util.Log
import androidx.activity.ComponentActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import playback.PlaybackEngine
import app.playback.PlaybackListener
import app.runtime.DeviceUnenroller
import app.runtime.DiagnosticsReporter
import app.runtime.EnrollmentWriter
import app.runtime.HeartbeatBuilder
import app.runtime.LogLevel
import runtime.LogManager
import app.runtime.OtaManager
import app.runtime.RemoteCommandHandler
import app.runtime.ScreenshotUploader2
import runtime.Telemetry
import sync.SyncOrchestrator

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {

    @Inject lateinit var telemetry:  Telemetry
    @Inject lateinit var enrollmentManager: DeviceUnenroller
    @Inject lateinit var logManager: LogManager
    @Inject lateinit var otaManager: OtaManager
    @Inject lateinit var syncOrchestrator: SyncOrchestrator
    @Inject lateinit var telemetryCollector: HeartbeatBuilder
    @Inject lateinit var diagnosticsEngine: DiagnosticsReporter
    @Inject lateinit var screenshotService: ScreenshotUploader2

    private var engine: PlaybackEngine? = null

    /**
     * SupervisorJob keeps one failing command coroutine from cancelling the scope, so later
     * commands still launch. Work runs on the main thread unless a dispatcher is given.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    public override fun onResume() {
        super.onResume()
        // Each step is wrapped on its own so a failure in one neither skips the others nor crashes
        // onResume.
        runCatching { kioskManager.applyImmersiveMode(this) }
        runCatching { appSentinel.setActivityAlive(true) }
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
        // Level is a percentage scaled to the stream range with integer division, e.g. level 50
        // with maxVol 15 gives 7. Out-of-range levels are clamped to 0..maxVol.
        val targetVol = (level * maxVol / 100).coerceIn(0, maxVol)
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0)
    }

    override fun onSetBrightness(level: Int) {
        val lp = window.attributes
        // Only the upper bound is capped. A negative level gives a negative value, which Android
        // treats as no brightness override.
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

    override fun onRestart() {
        scope.launch {
            savePlaybackState()
            telemetry.forceFlush()
        }
        val intent = packageManager.getLaunchIntentForPackage(
            packageName
        )?.apply {
            addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }
        startActivity(intent)
        finish()
        // Ending the process makes the relaunched activity start in a fresh process.
        Runtime.getRuntime().exit(0)
    }

    override fun onRebootDevice() {
        scope.launch {
            savePlaybackState()
            telemetry.forceFlush()
            delay(500)
            try {
                val process = Runtime.getRuntime()
                // Needs a root su binary. Only an exception thrown by exec is logged; the reboot's
                // exit status is not checked.
                process.exec(arrayOf("su", "-c", "reboot"))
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
            // Syncing after the rollback fetches content for the restored version.
            otaManager.rollback()
            syncOrchestrator.forceSync()
        }
    }

    override fun onPlaylistCompleted() {
        Log.i("PlayerActivity", "Playlist completed")
    }

    override fun onRotateToken(params: Map<String, Any>?) {
        // A missing token makes the command a no-op.
        val token = params?.get("token")?.toString() ?: return
        scope.launch {
            // Update the stored token
            val identity = enrollmentManager.deviceIdentity
            // Without a stored screen id or code nothing is written. A missing workspace id is
            // stored as "".
            val screenId = identity
                .readValue("enrolled_screen_id") ?: return@launch
            val code = identity
                .readValue("enrolled_screen_code")
                ?: return@launch
            val workspaceId = identity
                .readValue("enrolled_user_id") ?: ""
            identity.editPreferences(EnrollmentWriter(0, workspaceId, token, screenId, code))
            // The backup is taken after the preferences hold the new token.
            identity.backupPairing(code, screenId, workspaceId)
            Log.i("DeviceIdentity", "Enrollment saved: screen=$code")
            // Log to audit trail
            val audit = enrollmentManager.auditLog
            audit.log("token_rotated",
                mapOf("screen_id" to screenId))
            Log.i("Enrollment",
                "Enrollment token rotated")
        }
    }

    override fun onPlaybackDiagnostics() {
        // Snapshot building runs on IO, off the main thread.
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
}
