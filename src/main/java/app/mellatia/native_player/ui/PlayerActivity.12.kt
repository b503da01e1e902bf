package app.mellatia.native_player.ui

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.mellatia.native_player.data.local.PlaybackStateDao
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.watchdog.AppSentinel
import app.mellatia.native_player.watchdog.NetworkSentinel
import app.mellatia.native_player.watchdog.PlaybackSentinel
import app.mellatia.native_player.watchdog.RecoveryExecutor
import app.mellatia.native_player.watchdog.RenderSentinel
import app.mellatia.native_player.watchdog.SyncSentinel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import app.playback.PlaybackListener
import app.runtime.DeviceUnenroller
import app.runtime.RemoteCommandHandler
import runtime.Telemetry
import sync.SyncOrchestrator

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), RemoteCommandHandler, PlaybackListener {

    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var syncOrchestrator: SyncOrchestrator
    @Inject lateinit var enrollmentManager: DeviceUnenroller
    @Inject lateinit var screenConfigDao: ScreenConfigDao
    @Inject lateinit var playbackStateDao: PlaybackStateDao
    @Inject lateinit var syncSentinel: SyncSentinel
    @Inject lateinit var playbackSentinel: PlaybackSentinel
    @Inject lateinit var renderSentinel: RenderSentinel
    @Inject lateinit var appSentinel: AppSentinel
    @Inject lateinit var networkSentinel: NetworkSentinel
    @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var recoveryExecutor: RecoveryExecutor

    /**
     * SupervisorJob keeps one failed remote command from cancelling the others, and the Main
     * dispatcher lets onUnenroll call startActivity and finish directly.
     */
    private val scope    = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ── RemoteCommandHandler ──────────────────────────────────────────────────

    override fun onUpdateConfig(payload: Map<String, Any?>) {
        scope.launch {
            syncOrchestrator.forceSync()
        }
    }

    override fun onUploadLogs() {
        scope.launch {
            // The flush runs before the confirmation entry is written, so that entry is sent with
            // a later upload, not this one.
            telemetry.forceFlush()
            telemetry.writeLog("info", "Logs uploaded on demand", "CMD_UPLOAD_LOGS", null)
        }
    }

    override fun onStorageDiagnostics() {
        // Storage collection runs on the IO dispatcher to keep disk access off the main thread.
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
        // Playback state is saved and telemetry flushed before unenroll, so both happen while the
        // device is still enrolled.
        scope.launch {
            savePlaybackState()
            telemetry.forceFlush()
            enrollmentManager.unenroll()
            // Navigate back to pairing screen
            startActivity(Intent(this@PlayerActivity, PairingActivity::class.java))
            finish()
        }
    }

    // ── System ────────────────────────────────────────────────────────────────

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Immersive mode is re-applied each time focus returns, because other windows taking focus
        // can bring the system bars back.
        if (hasFocus) {
            // Failures while re-applying immersive mode are ignored
            try {
                kioskManager.applyImmersiveMode(this)
            } catch (e: Throwable) {
            }
        }
    }

    companion object
}
