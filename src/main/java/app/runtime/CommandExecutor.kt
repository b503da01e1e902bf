/*
 * Runs remote device commands that arrive in batches. processCommands waits briefly for a
 * RemoteCommandHandler and orders the batch by the priority codes. It then passes each command, on
 * the Main thread, through executeWithAck. That method drops repeated and expired commands,
 * reports the acknowledgement to the backend, calls executeCommand with one retry, reports the
 * final status and writes a telemetry entry. executeCommand turns the command type into one
 * handler call, so the listener must be set before a batch arrives or within the one-second grace
 * period.
 */
package app.runtime

import android.util.Log
import app.supabase.SupabaseApi
import app.mellatia.native_player.data.model.DeviceCommand
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class CommandExecutor(
    val api: SupabaseApi,
    val telemetry: Telemetry,
) {
    companion object {
        private const val TAG = "CommandExec"
        /**
         * Total attempts, not extra retries: 2 means one first try and one retry.
         */
        private const val MAX_RETRIES = 2

        /**
         * Sort key for a batch. Lower codes run first, and equal codes keep their delivered order
         * because sortedBy is stable. Types missing here, such as reload or unenroll, get a null
         * key, which sorts before 0.
         */
        val commandCodes = mapOf(
            "emergency_override" to 0,
            "reboot" to 1, "restart" to 2,
            "maintenance_on" to 3, "maintenance_off" to 3, "screen_off" to 3, "screen_on" to 3,
            "rollback_version" to 4, "ota_install" to 5, "ota_check" to 5,
            "force_sync" to 6, "refresh_config" to 6,
            "restart_playback" to 7, "switch_playlist" to 7,
            "pause" to 8, "resume" to 8,
            "clear_cache" to 9, "clear_asset" to 9,
            "screenshot" to 10, "upload_logs" to 10,
            "network_diagnostics" to 10,
            "set_volume" to 11, "set_brightness" to 11,
            "orientation_change" to 11, "update_config" to 11,
            "kiosk_on" to 12, "kiosk_off" to 12,
        )
    }

    // ── State ──
    var listener: RemoteCommandHandler? = null

    /** Ids of the commands already handled, so a command delivered again is not run twice. */
    private val handledIds = mutableSetOf<String>()

    /**
     * Handles one command from start to finish. Only processCommands calls it, inside the Main
     * context, so one command's steps end before the next command starts.
     */
    private suspend fun executeWithAck(cmd: DeviceCommand) {
        // A re-fed manifest (cached at start, re-activated) carries the same commands again.
        if (!handledIds.add(cmd.id)) {
            Log.d(TAG, "Command ${cmd.type} [${cmd.id}] already handled — skipping")
            return
        }

        val expired =
            cmd.expiresAt?.let {
                try {
                    // The time is read in the zone of its offset or Z suffix, or without one in
                    // the device's default time zone.
                    val formatter = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                    // The zone is searched only after the first 19 characters. For a suffix
                    // ".123+05:30" the match is "+05:30" and the zone becomes "GMT+05:30", while
                    // "Z" becomes plain "GMT".
                    Regex("(Z|[+-]\\d{2}(:?\\d{2})?)$").find(it.drop(19))?.let { zone ->
                        formatter.timeZone = java.util.TimeZone.getTimeZone("GMT" + zone.value.removePrefix("Z"))
                    }
                    // take(19) keeps only yyyy-MM-ddTHH:mm:ss, dropping fractional seconds.
                    val expiresDate = formatter.parse(it.take(19))
                    expiresDate != null && System.currentTimeMillis() > expiresDate.time
                } catch (e: Exception) {
                    // A timestamp that cannot be parsed counts as not expired, so the command
                    // still runs.
                    false
                }
            } ?: false
        // An expired command is only reported as expired; it is not acknowledged, executed or
        // logged to telemetry.
        if (expired) {
            Log.d(TAG, "Command ${cmd.type} [${cmd.id}] expired — skipping")
            try {
                withContext(Dispatchers.IO) {

                    MarkCommandExpired(this@CommandExecutor, cmd)()
                }
            } catch (_: Exception) {
            }
            return
        }

        Log.i(TAG, "⚡ Command: ${cmd.type} [${cmd.id}]")

        // Step 1: Acknowledge the command
        try {
            // A failed acknowledgement is only logged, and the command still runs.
            withContext(Dispatchers.IO) {

                MarkCommandAcknowledged(this@CommandExecutor, cmd)()
            }
        } catch (ackEx: Exception) {
            Log.w(TAG, "Ack failed for ${cmd.id}: ${ackEx.message}")
        }

        // Step 2: Execute command with retry (2 attempts, backoff of 1s per attempt)
        var lastError: String? = null
        var executed = false

        // With MAX_RETRIES at 2, the only wait is 1000 ms after the first failure, and delay
        // suspends rather than blocking the Main thread.
        for (attempt in 1..MAX_RETRIES) {
            try {

                executeCommand(cmd)
                executed = true
                break
            } catch (e: CancellationException) {

                // Cancellation must pass up and stop the batch rather than count as a failed
                // attempt.
                throw e
            } catch (e: Exception) {

                lastError = e.message ?: "unknown"

                Log.e(TAG, "Command ${cmd.type} failed (attempt $attempt/$MAX_RETRIES): $lastError")
                if (attempt < MAX_RETRIES) delay(1000L * attempt)
            }
        }

        // Step 3: Final status ack
        try {
            withContext(Dispatchers.IO) {

                // The status shows only whether executeCommand returned without throwing. A skip
                // for a null listener or an unknown type also returns normally and is reported as
                // executed.
                MarkCommandStatus(this@CommandExecutor, cmd, if (executed) "executed" else "failed")()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Final ack failed: ${e.message}")
        }

        // Step 4: Write command telemetry log
        if (executed) {
            try {

                telemetry.writeLog(
                    "info",
                    "Command executed: ${cmd.type}",
                    "CMD_OK",
                    mapOf(
                        "command_id" to cmd.id,
                        "type" to cmd.type,
                    ),
                )
            } catch (_: Exception) {
            }
        } else {
            try {

                telemetry.writeLog(
                    "error",
                    "Command failed: ${cmd.type} — $lastError",
                    "CMD_FAIL",
                    mapOf(
                        "command_id" to cmd.id,
                        "type" to cmd.type,
                        "error" to (lastError ?: ""),
                        "retries" to MAX_RETRIES,
                    ),
                )
            } catch (_: Exception) {
            }
        }
    }

    /** Execute a single command by type. */
    fun executeCommand(cmd: DeviceCommand) {

        // With no listener the command is skipped by returning, not by throwing.
        val handler = listener ?: run {
            Log.w(TAG, "executeCommand: listener is null for ${cmd.type} — skipping")

            return
        }
        // When a required id is missing, the command throws IllegalArgumentException, which
        // executeWithAck catches and retries before reporting failure. Levels are read only from
        // Number payload values, so a missing or string level falls back to 0 for volume and 100
        // for brightness.
        when (cmd.type) {
            "restart" -> handler.onRestartApp()
            "force_sync" -> handler.onForceSync()
            "clear_cache" -> handler.onClearCache()
            "rollback_version" -> handler.onRollbackVersion()
            "ota_check" -> handler.onOtaCheck()
            "maintenance_on" -> handler.onMaintenanceMode(true)
            "maintenance_off" -> handler.onMaintenanceMode(false)
            "emergency_override" -> handler.onEmergencyOverride(cmd.payload)
            "pause" -> handler.onPausePlayback()
            "resume" -> handler.onResumePlayback()
            "restart_playback" -> handler.onRestartPlayback()
            "reboot" -> handler.onRebootDevice()
            "set_volume" -> handler.onSetVolume((cmd.payload?.get("level") as? Number)?.toInt() ?: 0)
            "kiosk_on" -> handler.onKioskToggle(true)
            "kiosk_off" -> handler.onKioskToggle(false)
            "screen_on" -> handler.onScreenOn()
            "screen_off" -> handler.onScreenOff()
            "screenshot" -> handler.onScreenshot()
            "network_diagnostics" -> handler.onNetworkDiagnostics()
            "playback_diagnostics" -> handler.onPlaybackDiagnostics()
            "full_diagnostics" -> handler.onFullDiagnostics()
            "upload_logs" -> handler.onUploadLogs()
            "storage_diagnostics" -> handler.onStorageDiagnostics()
            "clear_asset" -> handler.onClearAsset(
                cmd.payload?.get("asset_id")?.toString()
                    ?: throw IllegalArgumentException("clear_asset requires asset_id"),
            )
            "switch_playlist" -> handler.onSwitchPlaylist(
                cmd.payload?.get("playlist_id")?.toString()
                    ?: throw IllegalArgumentException("switch_playlist requires playlist_id"),
            )
            "set_brightness" -> handler.onSetBrightness((cmd.payload?.get("level") as? Number)?.toInt() ?: 100)
            "orientation_change" -> handler.onOrientationChange(cmd.payload?.get("orientation")?.toString() ?: "landscape")
            "ota_install" -> handler.onOtaInstall(cmd.payload)
            "update_tags" -> handler.onUpdateTags(cmd.payload)
            "rotate_token" -> handler.onRotateToken(cmd.payload)

            "apply_policy" -> handler.onApplyPolicy(cmd.payload)
            "unenroll" -> handler.onUnenroll()
            "update_config" -> handler.onUpdateConfig(cmd.payload ?: emptyMap())
            "refresh_config" -> handler.onRefreshConfig()
            "reload" -> handler.onForceSync()
            else -> Log.w(TAG, "Unknown command type: ${cmd.type} — ignored")
        }
    }

    /**
     * Process a list of commands.
     * Waits for listener to be set BEFORE dispatching to Main thread.
     */
    suspend fun processCommands(commands: List<DeviceCommand>) {
        if (commands.isEmpty()) return

        // Wait for listener to be set (max 1 second wait)
        if (listener == null) {

            Log.w(TAG, "Listener not set yet, deferring ${commands.size} commands by 1s")

            // The listener is checked once more after one second. If it is still null, the batch
            // returns unprocessed and no id is recorded, so the same commands can run when they
            // are delivered again.
            delay(1000)
            if (listener == null) {

                Log.w(TAG, "Listener still null after 1s — skipping ${commands.size} commands")

                return
            }
        }

        // Sort commands before dispatch
        val orderedCommands = commands.sortedBy { commandCodes[it.type] }

        Log.i(TAG, "Processing ${orderedCommands.size} commands on Main thread")

        // Commands run on the Main thread
        withContext(Dispatchers.Main) {
            // Commands run one after another, so a retry delay holds back the rest of the batch.
            for (cmd in orderedCommands) {
                executeWithAck(cmd)
            }
        }
    }
}
