/*
 * Records one recovery action taken for an incident: by default wall-clock time, failed, zero
 * duration.
 */
package app.mellatia.native_player.watchdog

data class RecoveryAttempt(
    val action: RecoveryAction,
    val incidentId: String,
    val incidentType: IncidentType,
    val timestamp: Long = System.currentTimeMillis(),
    val success: Boolean = false,
    val durationMs: Long = 0
)
