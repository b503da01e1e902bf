/*
 * Checks the UI heartbeat, whether the activity is alive and how much of the JVM heap is used, and
 * returns a new incident list from each check call. notifyUiAlive and the two volatile fields are
 * the inputs; check reads them and keeps its own count of ANR results in a row. Each check
 * measures time since the last notifyUiAlive, so the ANR count only grows across checks with no
 * heartbeat in between.
 */
package app.mellatia.native_player.watchdog

import android.os.SystemClock

class AppSentinel {

    companion object {
        private const val TAG = "AppSentinel"
    }

    /**
     * Starts at construction time, so the first check measures from when the sentinel was created.
     * Volatile so a write on one thread is seen by a check on another.
     */
    @Volatile
    var lastUiHeartbeat = SystemClock.elapsedRealtime()

    /**
     * While false, the ANR and freeze checks are skipped and only the dead-activity check below
     * can fire.
     */
    @Volatile
    var isActivityAlive = false

    /**
     * Grows by one per check over the kill threshold and goes back to zero only in notifyUiAlive.
     */
    private var consecutiveAnr = 0

    fun check(config: WatchdogConfig): List<Incident> {
        val incidents = mutableListOf<Incident>()
        val now = SystemClock.elapsedRealtime()
        // Example: heartbeat at 10_000 and now 16_500 gives 6_500 ms.
        val sinceHeartbeat = now - lastUiHeartbeat

        // The kill threshold is tested first and the freeze test is an else branch, so one check
        // never reports both ANR_DETECTED and UI_FROZEN.
        if (isActivityAlive && sinceHeartbeat > config.anrKillThresholdMs) {
            // Counts 1 and 2 give CRITICAL with RESTART_ACTIVITY; the third ANR in a row and later
            // ones give FATAL with RESTART_PROCESS.
            consecutiveAnr++
            incidents.add(
                Incident(
                    type = IncidentType.ANR_DETECTED,
                    severity = if (consecutiveAnr >= 3) IncidentSeverity.FATAL else IncidentSeverity.CRITICAL,
                    message = "ANR: UI blocked ${sinceHeartbeat}ms (consecutive: $consecutiveAnr)",
                    details = mapOf("blocked_ms" to sinceHeartbeat, "consecutive" to consecutiveAnr),
                    sentinel = TAG,
                    recoveryAction = if (consecutiveAnr >= 3) RecoveryAction.RESTART_PROCESS
                    else RecoveryAction.RESTART_ACTIVITY,
                ),
            )
        } else if (isActivityAlive && sinceHeartbeat > config.anrThresholdMs) {
            // Only a warning with no recovery, and the ANR count is left as it is.
            incidents.add(
                Incident(
                    type = IncidentType.UI_FROZEN,
                    severity = IncidentSeverity.WARNING,
                    message = "UI heartbeat delayed: ${sinceHeartbeat}ms",
                    details = mapOf("blocked_ms" to sinceHeartbeat),
                    sentinel = TAG,
                    recoveryAction = RecoveryAction.NONE,
                ),
            )
        }

        // Uses the same heartbeat field, so after notifyUiAlive the dead time starts again from
        // zero.
        if (!isActivityAlive && lastUiHeartbeat > 0) {
            val deadMs = SystemClock.elapsedRealtime() - lastUiHeartbeat
            // The 15 s limit is fixed here, not read from the config; 20_000 ms dead raises
            // APP_CRASH on every check until the heartbeat is refreshed.
            if (deadMs > 15_000) {
                incidents.add(
                    Incident(
                        type = IncidentType.APP_CRASH,
                        severity = IncidentSeverity.CRITICAL,
                        message = "PlayerActivity dead for ${deadMs}ms",
                        details = mapOf("dead_ms" to deadMs),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.RESTART_ACTIVITY,
                    ),
                )
            }
        }

        val runtime = Runtime.getRuntime()
        // A fraction from 0 to 1 of the maximum heap, compared directly with the config values;
        // e.g. 192 MB used of 256 MB max gives 0.75.
        val heapUsedRatio = (runtime.totalMemory() - runtime.freeMemory()).toFloat() / runtime.maxMemory()

        when {
            // when stops at the first match, so at most one heap incident is added, and critical
            // wins over warning.
            heapUsedRatio > config.memoryCriticalPercent -> {
                incidents.add(
                    Incident(
                        type = IncidentType.OOM_DETECTED,
                        severity = IncidentSeverity.CRITICAL,
                        message = "Heap critical: ${(heapUsedRatio * 100).toInt()}%",
                        details = mapOf(
                            "used_mb" to (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024),
                            "max_mb" to runtime.maxMemory() / (1024 * 1024),
                            "ratio" to heapUsedRatio,
                        ),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.GC_AGGRESSIVE,
                    ),
                )
            }
            // Unlike the critical case, this incident carries no details map.
            heapUsedRatio > config.memoryWarningPercent -> {
                incidents.add(
                    Incident(
                        type = IncidentType.OOM_DETECTED,
                        severity = IncidentSeverity.WARNING,
                        message = "Heap warning: ${(heapUsedRatio * 100).toInt()}%",
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.GC_AGGRESSIVE,
                    ),
                )
            }
        }

        return incidents
    }

    fun notifyUiAlive() {
        lastUiHeartbeat = SystemClock.elapsedRealtime()
        consecutiveAnr = 0
    }
}
