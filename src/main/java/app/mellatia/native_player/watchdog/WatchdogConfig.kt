package app.mellatia.native_player.watchdog

/**
 * Watchdog configuration.
 */
data class WatchdogConfig(
    // Polling intervals
    val appCheckIntervalMs: Long = 10000L,
    val playbackCheckIntervalMs: Long = 10000L,
    val renderCheckIntervalMs: Long = 10000L,
    val syncCheckIntervalMs: Long = 30000L,
    val networkCheckIntervalMs: Long = 15000L,
    val deviceCheckIntervalMs: Long = 30000L,
    val healthScoreIntervalMs: Long = 15000L,

    // ANR
    val anrThresholdMs: Long = 8000L,
    val anrKillThresholdMs: Long = 25000L,

    // Memory
    val memoryWarningPercent: Float = 0.82f,
    val memoryCriticalPercent: Float = 0.93f,

    // Playback
    val playbackStallMs: Long = 30000L,
    val mediaStuckMs: Long = 120000L,
    val playlistStuckMs: Long = 180000L,

    // Rendering
    val blackScreenMs: Long = 20000L,
    val renderFreezeMs: Long = 15000L,

    // Sync
    val syncStallMs: Long = 300000L,
    val manifestStaleMs: Long = 600000L,

    // Device
    val cpuCriticalPercent: Float = 90f,
    val cpuSustainedMs: Long = 60000L,
    val ramCriticalMb: Int = 50,
    val storageCriticalMb: Int = 100,
    val temperatureCriticalC: Float = 70f,

    // Recovery
    val maxRestartAttempts: Int = 3,
    val restartCooldownMs: Long = 120000L,
    val maxRecoveriesPerHour: Int = 20,
    val rebootAllowed: Boolean = false,
    val degradedModeEnabled: Boolean = true,

    // Logging
    val maxIncidentHistory: Int = 200,
    val alertServerOnSeverity: IncidentSeverity = IncidentSeverity.ERROR,
    val incidentDedupeWindowMs: Long = 30000L
)
