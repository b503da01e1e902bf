/*
 * Each check takes one device health snapshot, stores it in lastHealth, and compares CPU, RAM,
 * storage and temperature with the config thresholds. It returns a new list of up to four
 * incidents. CPU is the only stateful test: cpuHighSince remembers when the current run of high
 * samples began, so CPU is reported only after it stays high across checks. The other three tests
 * look at the current snapshot only.
 */
package app.mellatia.native_player.watchdog

import app.mellatia.native_player.data.model.DeviceHealth
import app.runtime.DeviceHealthCollector

/**
 * Health sentinel that monitors host device metrics.
 *
 * Triggers incidents for CPU overload, RAM exhaustion, storage fill, and thermal events.
 */
class DeviceHealthSentinel(
    private val deviceMonitor: DeviceHealthCollector,
) {
    companion object {
        private const val TAG = "DeviceHealthSentinel"
    }

    /**
     * Holds the snapshot from the latest check, or a default DeviceHealth before the first check;
     * only this class can set it.
     */
    var lastHealth: DeviceHealth = DeviceHealth()
        private set

    /**
     * Wall-clock start of the current run of samples above the CPU threshold; null when the last
     * sample was not above it.
     */
    private var cpuHighSince: Long? = null

    fun check(config: WatchdogConfig): List<Incident> {
        val incidents = mutableListOf<Incident>()
        val health = deviceMonitor.collectHealth()
        lastHealth = health

        // CPU check
        if (health.cpuUsage > config.cpuCriticalPercent) {
            // The first high sample only starts the clock, so that check gives about zero
            // sustained time and raises no incident.
            if (cpuHighSince == null) cpuHighSince = System.currentTimeMillis()
            // The elvis fallback gives zero, since the field was set just above.
            val sustainedMs = System.currentTimeMillis() - (cpuHighSince ?: System.currentTimeMillis())

            // Strict test: with cpuSustainedMs 30_000 and checks every 10 s, the first incident
            // comes at 40 s. It then repeats on every check while CPU stays high.
            if (sustainedMs > config.cpuSustainedMs) {
                incidents.add(
                    Incident(
                        type = IncidentType.CPU_CRITICAL,
                        severity = IncidentSeverity.ERROR,
                        message = "CPU at ${health.cpuUsage.toInt()}% for ${sustainedMs / 1000}s",
                        details =
                            mapOf(
                                "cpu" to health.cpuUsage,
                                "sustained_ms" to sustainedMs,
                            ),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.REDUCE_QUALITY,
                    ),
                )
            }
        } else {
            // Any sample at or below the threshold ends the run, and the next high sample starts
            // timing again from zero.
            cpuHighSince = null
        }

        // RAM check
        if (health.memoryTotalMb > 0) {
            // Skipped when the total is zero or less. Example: total 4096 and used 3900 give 196
            // MB free, which is below a 256 MB limit, so an incident is raised.
            val freeRam = health.memoryTotalMb - health.memoryUsedMb
            if (freeRam < config.ramCriticalMb) {
                incidents.add(
                    Incident(
                        type = IncidentType.RAM_CRITICAL,
                        severity = IncidentSeverity.CRITICAL,
                        message = "RAM critical: ${freeRam}MB free of ${health.memoryTotalMb}MB",
                        details =
                            mapOf(
                                "free_mb" to freeRam,
                                "total_mb" to health.memoryTotalMb,
                                "used_mb" to health.memoryUsedMb,
                            ),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.GC_AGGRESSIVE,
                    ),
                )
            }
        }

        // Storage check
        if (health.storageTotalMb > 0) {
            // Same rule as RAM, and it likewise needs a positive total.
            val freeStorage = health.storageTotalMb - health.storageUsedMb
            if (freeStorage < config.storageCriticalMb) {
                incidents.add(
                    Incident(
                        type = IncidentType.STORAGE_CRITICAL,
                        severity = IncidentSeverity.CRITICAL,
                        message = "Storage critical: ${freeStorage}MB free of ${health.storageTotalMb}MB",
                        details =
                            mapOf(
                                "free_mb" to freeStorage,
                                "total_mb" to health.storageTotalMb,
                            ),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.CLEAR_CACHE_PARTIAL,
                    ),
                )
            }
        }

        // Temperature check (may be null)
        health.temperature?.let { temp ->
            if (temp > config.temperatureCriticalC) {
                // Strict tests: with a 70 °C threshold, 75 gives CRITICAL and REDUCE_QUALITY, 80
                // is still CRITICAL, and 85 gives FATAL and ENTER_DEGRADED_MODE.
                incidents.add(
                    Incident(
                        type = IncidentType.TEMPERATURE_CRITICAL,
                        severity = if (temp > config.temperatureCriticalC + 10) IncidentSeverity.FATAL else IncidentSeverity.CRITICAL,
                        message = "Temperature critical: ${temp}°C (threshold: ${config.temperatureCriticalC}°C)",
                        details = mapOf("temperature" to temp, "threshold" to config.temperatureCriticalC),
                        sentinel = TAG,
                        recoveryAction = if (temp > config.temperatureCriticalC + 10) RecoveryAction.ENTER_DEGRADED_MODE else RecoveryAction.REDUCE_QUALITY,
                    ),
                )
            }
        }

        // Incidents come in CPU, RAM, storage, temperature order; the list is empty when nothing
        // is over its limit.
        return incidents
    }
}
