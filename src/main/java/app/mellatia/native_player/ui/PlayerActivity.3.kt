package app.mellatia.native_player.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.activity.ComponentActivity
import app.mellatia.native_player.data.local.PlaybackStateDao
import app.mellatia.native_player.data.model.PlayerManifest
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import app.runtime.LogCategory
import app.runtime.LogLevel
import runtime.LogManager
import app.runtime.OtaManager
import runtime.PowerRecovery
import app.runtime.RemoteCommandHandler
import runtime.Telemetry
import runtime.TelemetryCollector

/**
 * Player screen that receives remote commands and playback events. Startup work for device
 * hardening, OTA checks, power recovery and crash recovery runs in initPhase4.
 */
@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {

    // ── Injected dependencies ──────────────────────────────────────────────
    @Inject lateinit var logManager: LogManager
    @Inject lateinit var playbackStateDao: PlaybackStateDao
    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var otaManager: OtaManager
    @Inject lateinit var telemetryCollector: TelemetryCollector

    // ── Activity coroutine scope ──────────────────────────────────────────
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ── State ──────────────────────────────────────────────────────────────
    private var engine: PlaybackEngine? = null
    private var isSafeMode = false

    // ── Phase 4: Device hardening, OTA, power recovery ────────────────────────

    private suspend fun initPhase4() {
        // Force-flush telemetry after a post-crash app restart
        try {
            val crashPrefs = getSharedPreferences("crash_data", Context.MODE_PRIVATE)
            if (crashPrefs.getBoolean("flush_pending_on_restart", false)) {
                Log.i("PlayerActivity", "Post-crash boot detected — forcing telemetry flush")
                // The flush runs on the IO dispatcher and initPhase4 does not wait for it. A
                // failure here is logged and does not stop the steps below.
                scope.launch(Dispatchers.IO) {
                    try {
                        telemetry.forceFlush()
                        // Cleared only after forceFlush returns without throwing, so a failed
                        // flush leaves the flag set and the next start retries it.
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
        if (settings.otaAutoInstall) {
            try {
                // otaCheckIntervalS is in seconds. If there is no manifest or no config it falls
                // back to 3600 s, which is 3,600,000 ms.
                val intervalMs = (config?.otaCheckIntervalS ?: 3600) * 1000L
                // Replace any running OTA check loop with a new one
                otaManager.autoCheckJob?.cancel()
                // The previous job is cancelled just before this, so at most one check loop
                // started here runs at a time.
                otaManager.autoCheckJob = scope.launch { otaManager.runAutoCheckLoop(intervalMs) }
            } catch (e: Throwable) {
                android.util.Log.w("PlayerActivity", "OTA manager failed (non-fatal)", e)
            }
        }

        // Power recovery — detect dirty shutdowns, schedule daily restart + watchdog
        try {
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
            // Relies on the declaration order of the risk-level enum. The fourth constant and
            // every later one are logged as "warn".
            val severity = if (level.ordinal >= 3) "warn" else "info"

            // Report the audit via telemetry
            telemetry.writeLog(
                severity,
                "Security audit: $level",
                "HARDENING_AUDIT",
                deviceHardening.toMap(report),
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
                    "kiosk_level" to kioskManager.level,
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
            val dbPrefs = getSharedPreferences("boot_diagnostics", Context.MODE_PRIVATE)
            if (dbPrefs.getBoolean("safe_mode", false)) {
                // -1 means no failed phase was recorded.
                val phaseIdx = dbPrefs.getInt("last_failed_phase", -1)
                val phaseErr = dbPrefs.getString("last_phase_error", "unknown")
                telemetry.writeLog("warn",
                    "Previous boot entered safe mode at phase $phaseIdx: $phaseErr",
                    "SAFE_MODE_RECOVERY", null)
                // Cleared after the warning is written, so each safe-mode boot is reported once.
                dbPrefs.edit().putBoolean("safe_mode", false).apply()
            }
        } catch (_: Throwable) {}
    }

    /** Load a scheduled playlist by ID if not already playing */
    private fun loadScheduledPlaylist(playlistId: String, manifest: PlayerManifest) {
        // Already playing this playlist — skip reload
        if (playlistId == engine?.playbackState?.value?.playlistId) {
            // With no engine or no state the comparison is false and loading goes ahead.
            android.util.Log.d("PlayerActivity", "loadScheduledPlaylist: already playing '$playlistId' — skip")
            return
        }

        val entry = manifest.schedule.find { it.playlistId == playlistId }
        val items = entry?.playlistItems
        // An unknown ID or an empty item list leaves the current playlist playing, and telemetry
        // is left unchanged.
        if (entry == null || items.isNullOrEmpty()) {
            android.util.Log.w("PlayerActivity", "Scheduled playlist $playlistId has no embedded items, keeping current playlist")
            return
        }

        android.util.Log.i("PlayerActivity", "Loading scheduled playlist '$playlistId' (${entry.title}) with ${items.size} items")
        // The telemetry playlist fields are set before the load is posted, so they change before
        // playback does.
        telemetryCollector.currentPlaylistId = playlistId
        telemetryCollector.currentPlaylistName = entry.playlistName ?: entry.title
        // Posted to the main looper because this can be called off the main thread. The load
        // happens later, not inside this call.
        Handler(Looper.getMainLooper()).post { loadPlaylistToPlayer(items, playlistId) }
    }

    /** Restore playback position from persisted state */
    private suspend fun restorePlaybackState() {
        val saved = playbackStateDao.get() ?: return
        val engine = engine ?: return
        val state = engine.playbackState?.value ?: return

        // A saved position is only applied to the same playlist. Indexes from another playlist
        // would point to the wrong items.
        if (saved.playlistId == state.playlistId) {
            engine.skipTo(saved.currentIndex, saved.positionMs)
        }
    }

}
