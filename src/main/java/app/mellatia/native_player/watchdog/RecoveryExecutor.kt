/*
 * Applies the recovery action attached to a watchdog incident. Each call passes through a
 * per-action cooldown and an hourly cap, then runs the action, records the attempt and reports it
 * to telemetry. Most actions call callbacks that the owner registers on this object. Restart and
 * reboot actions act on the app directly, using the stored activity context. All limits live in
 * in-memory state, so one instance should handle all incidents for the cooldowns and caps to hold.
 */
package app.mellatia.native_player.watchdog

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import app.runtime.Telemetry
import app.mellatia.native_player.ui.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Executes recovery actions with rate-limiting and safety policies.
 */
class RecoveryExecutor(private val telemetry: Telemetry) {

    companion object {
        private const val TAG = "RecoveryExecutor"
    }

    /**
     * Holds at most the last 100 recorded attempts, oldest first. The hourly cap in execute counts
     * only these, so attempts that were rate-limited, capped or NONE never add to it.
     */
    private val recentActions = mutableListOf<RecoveryAttempt>()
    /**
     * Counts RESTART_ACTIVITY runs since the last RESTART_PROCESS. Once it reaches
     * config.maxRestartAttempts, the next activity restart escalates to a process restart.
     */
    private var restartCount = 0
    private var lastRestartAt = 0L
    /**
     * Maps each action to the time it last started running. A missing entry reads as 0, so the
     * first run of any action passes the cooldown check.
     */
    private val cooldowns = mutableMapOf<RecoveryAction, Long>()

    // --- Recovery callbacks ---
    var onSkipItem: (() -> Unit)? = null
    /**
     * These callbacks run on the main thread through runOnMain. If one is not set, only a warning
     * is logged and the attempt still counts as a success.
     */
    var onRestartPlayback: (() -> Unit)? = null
    var onReloadPlaylist: (() -> Unit)? = null
    var onReduceQuality: (() -> Unit)? = null
    /**
     * The suspend callbacks run in the caller's context and are awaited, so their failures mark
     * the attempt as failed.
     */
    var onClearPartialCache: (suspend () -> Unit)? = null
    var onEnterDegradedMode: (() -> Unit)? = null
    var onForceSync: (suspend () -> Unit)? = null
    var onCaptureIncidentScreenshot: (suspend (String, String) -> Unit)? = null
    /**
     * Without this context, RESTART_ACTIVITY, RESTART_PROCESS and REBOOT_DEVICE return without
     * acting, yet still report success.
     */
    var activityContext: Context? = null

    /**
     * Execute a recovery action for the given incident.
     */
    suspend fun execute(incident: Incident, config: WatchdogConfig): RecoveryAttempt {
        // A null recovery action is treated as NONE. It returns success at once and touches no
        // cooldown, history or telemetry.
        val action = incident.recoveryAction ?: RecoveryAction.NONE

        if (action == RecoveryAction.NONE) {
            return RecoveryAttempt(action, incident.id, incident.type, success = true)
        }

        // Check cooldown
        val now = System.currentTimeMillis()
        val lastExec = cooldowns[action] ?: 0L
        val cooldownMs = when (action) {
            RecoveryAction.GC_AGGRESSIVE -> 10_000L
            RecoveryAction.SKIP_CURRENT_ITEM -> 5_000L
            RecoveryAction.RESTART_PLAYBACK,
            RecoveryAction.RELOAD_PLAYLIST -> 30_000L
            RecoveryAction.FORCE_SYNC,
            RecoveryAction.REDUCE_QUALITY -> 60_000L
            RecoveryAction.CLEAR_CACHE_PARTIAL -> 120_000L
            RecoveryAction.ENTER_DEGRADED_MODE -> 300_000L
            // Process restarts wait twice the activity cooldown. For example, if restartCooldownMs
            // is 60000, activity restarts need 60 s and process restarts need 120 s.
            RecoveryAction.RESTART_ACTIVITY -> config.restartCooldownMs
            RecoveryAction.RESTART_PROCESS -> config.restartCooldownMs * 2
            RecoveryAction.REBOOT_DEVICE -> 10 * 60_000L
            RecoveryAction.NONE -> 0L
        }

        if (now - lastExec < cooldownMs) {
            Log.d(TAG, "Recovery $action rate-limited (cooldown ${cooldownMs}ms)")
            return RecoveryAttempt(action, incident.id, incident.type, success = false)
        }

        // Check global max recoveries per hour
        val recentCount = getRecentRecoveries(60 * 60 * 1000L).size // last hour
        // When the cap is hit, degraded mode is entered directly. This returned attempt is neither
        // stored nor cooldown-stamped, so later incidents keep landing here until older attempts
        // leave the one-hour window.
        if (recentCount >= config.maxRecoveriesPerHour) {
            Log.w(TAG, "Max recoveries/hour reached (${config.maxRecoveriesPerHour}), entering degraded mode")
            enterDegradedMode()
            return RecoveryAttempt(RecoveryAction.ENTER_DEGRADED_MODE, incident.id, incident.type, success = true)
        }

        // Execute
        cooldowns[action] = now
        val started = System.currentTimeMillis()
        var success: Boolean
        try {
            executeAction(action, incident, config)
            success = true
        } catch (e: Exception) {
            Log.e(TAG, "Recovery action $action failed", e)
            success = false
        }

        val attempt = RecoveryAttempt(
            action = action,
            incidentId = incident.id,
            incidentType = incident.type,
            success = success,
            durationMs = System.currentTimeMillis() - started
        )
        // Only attempts that got past the cooldown and the cap are stored.
        recentActions.add(attempt)
        // Keep only last 100 attempts
        while (recentActions.size > 100) recentActions.removeAt(0)

        // Even successful recoveries are logged at warn level. Failed ones are logged at error
        // level.
        telemetry.writeLog(
            if (success) "warn" else "error",
            "Recovery: $action for ${incident.type} — ${if (success) "success" else "failed"}",
            "WATCHDOG_RECOVERY",
            mapOf(
                "action" to action.name,
                "incident_type" to incident.type.name,
                "incident_severity" to incident.severity.name,
                "success" to success,
                "duration_ms" to attempt.durationMs
            )
        )

        return attempt
    }

    private suspend fun executeAction(action: RecoveryAction, incident: Incident, config: WatchdogConfig) {
        Log.w(TAG, "Executing recovery: $action for ${incident.type}")

        // Capture screenshot for incidents of ERROR severity or higher
        if (incident.severity.ordinal >= IncidentSeverity.ERROR.ordinal) {
            try {
                onCaptureIncidentScreenshot?.invoke(incident.id, incident.type.name)
            } catch (e: Exception) {
                Log.w(TAG, "Incident screenshot failed", e)
            }
        }

        when (action) {
            RecoveryAction.GC_AGGRESSIVE -> {
                Log.w(TAG, "GC_AGGRESSIVE: skipped — Android manages GC natively")
            }
            RecoveryAction.SKIP_CURRENT_ITEM -> {
                runOnMain("skip callback", onSkipItem)
            }
            RecoveryAction.RESTART_PLAYBACK -> {
                runOnMain("restart playback callback", onRestartPlayback)
            }
            RecoveryAction.RELOAD_PLAYLIST -> {
                runOnMain("reload playlist callback", onReloadPlaylist)
            }
            RecoveryAction.FORCE_SYNC -> {
                // Await the sync callback before reporting success
                val cb = onForceSync
                if (cb != null) {
                    cb.invoke()
                } else {
                    Log.w(TAG, "No force sync callback")
                }
            }
            RecoveryAction.REDUCE_QUALITY -> {
                runOnMain("reduce quality callback", onReduceQuality)
            }
            RecoveryAction.CLEAR_CACHE_PARTIAL -> {
                // Await the cache clear callback before reporting success
                val cb = onClearPartialCache
                if (cb != null) {
                    cb.invoke()
                } else {
                    Log.w(TAG, "No clear cache callback")
                }
            }
            RecoveryAction.ENTER_DEGRADED_MODE -> {
                enterDegradedMode()
            }
            RecoveryAction.RESTART_ACTIVITY -> {
                val ctx = activityContext ?: return

                // The escalation runs inside the same attempt, so the attempt is still recorded
                // and reported as RESTART_ACTIVITY.
                if (restartCount >= config.maxRestartAttempts) {
                    // Escalate
                    executeAction(RecoveryAction.RESTART_PROCESS, incident, config)
                    return
                }

                restartCount++
                lastRestartAt = System.currentTimeMillis()

                // The activity is relaunched by an alarm two seconds later. This code does not
                // finish or kill anything itself.
                scheduleRestart(ctx, 2000L)
            }
            RecoveryAction.RESTART_PROCESS -> {
                val ctx = activityContext ?: return
                restartCount = 0

                // The alarm must be set and telemetry flushed before killProcess, because nothing
                // after the kill runs. The alarm then relaunches the activity in a new process.
                scheduleRestart(ctx, 3000L)
                telemetry.forceFlush()

                android.os.Process.killProcess(android.os.Process.myPid())
            }
            RecoveryAction.REBOOT_DEVICE -> {
                if (!config.rebootAllowed) {
                    Log.w(TAG, "Reboot requested but not allowed by policy")
                    return
                }
                if (activityContext == null) return
                telemetry.writeLog("fatal", "Device reboot triggered by watchdog", "WATCHDOG_REBOOT", null)
                telemetry.forceFlush()

                try {
                    // If su is missing, exec throws and the error is logged here, yet the attempt
                    // is still reported as a success.
                    Runtime.getRuntime().exec(arrayOf("su", "-c", "reboot"))
                } catch (e: Exception) {
                    Log.e(TAG, "Reboot failed — no root access", e)
                }
            }
            RecoveryAction.NONE -> {}
        }
    }

    /**
     * Run a callback on the main thread, or log a warning if it is not registered.
     */
    private suspend fun runOnMain(callbackName: String, callback: (() -> Unit)?) {
        // Main.immediate runs the callback inline when the caller is already on the main thread,
        // and otherwise dispatches it there. Exceptions from the callback reach execute and mark
        // the attempt as failed.
        withContext(Dispatchers.Main.immediate) {
            val cb = callback
            if (cb != null) {
                cb.invoke()
            } else {
                Log.w(TAG, "No $callbackName registered")
            }
        }
    }

    private suspend fun enterDegradedMode() {
        runOnMain("enter degraded mode callback", onEnterDegradedMode)
        Log.w(TAG, "Entered degraded mode")
    }

    private fun scheduleRestart(ctx: Context, delayMs: Long) {
        val intent = Intent(ctx, PlayerActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // Request code 0 with FLAG_ONE_SHOT gives one fixed PendingIntent for both restart kinds.
        // FLAG_IMMUTABLE stops other apps from changing the intent.
        val pending = PendingIntent.getActivity(
            ctx, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An exact RTC_WAKEUP alarm that may fire during idle, so the relaunch is not deferred
        // when the device sleeps.
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + delayMs,
            pending
        )
    }

    /**
     * Get recent recovery attempts within a time window.
     */
    fun getRecentRecoveries(windowMs: Long = 3_600_000L): List<RecoveryAttempt> {
        val cutoff = System.currentTimeMillis() - windowMs
        // The comparison is strict, so an attempt stamped exactly at the cutoff is excluded. The
        // default window of one hour matches the cap check in execute.
        return recentActions.filter { it.timestamp > cutoff }
    }
}
