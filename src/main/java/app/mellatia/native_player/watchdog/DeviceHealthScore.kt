package app.mellatia.native_player.watchdog

/**
 * Composite health score — single glance metric for the player's current state.
 *
 * Overall health grade:
 *   90-100  A
 *   75-89   B
 *   60-74   C
 *   40-59   D
 *   0-39    F
 */
data class DeviceHealthScore(
    val overall: Int = 100,
    val appHealth: Int = 100,
    val playbackHealth: Int = 100,
    val renderHealth: Int = 100,
    val syncHealth: Int = 100,
    val networkHealth: Int = 100,
    val hardwareHealth: Int = 100,

    val isDegraded: Boolean = false,
    val activeIncidents: Int = 0,
    val recentRecoveries: Int = 0,
    val uptimeMs: Long = 0L,
    val lastIncidentAt: Long? = null,

    val timestamp: Long = System.currentTimeMillis(),
) {
    /**
     * The bands are lower bounds tested from the top. 90 gives A, 89 gives B, and anything under
     * 40, negatives included, gives F.
     */
    val grade: String
        get() =
            when {
                overall >= 90 -> "A"
                overall >= 75 -> "B"
                overall >= 60 -> "C"
                overall >= 40 -> "D"
                else -> "F"
            }
}
