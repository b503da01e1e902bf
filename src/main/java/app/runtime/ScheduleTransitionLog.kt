/*
 * Logs a schedule transition to telemetry with the rule name, the playlist ID ("none" when null)
 * and the engine's maintenance and hold flags as read at write time. Exceptions from the write are
 * swallowed.
 */
package app.runtime

internal class ScheduleTransitionLog(
  private val owner: ScheduleEngine,
  private val ruleName: String,
  private val playlistId: String?,
) {

  suspend fun execute() {
    try {
      owner.telemetry.writeLog(
        level = "info",
        message = "Schedule transition: $ruleName",
        "SCHEDULE_TRANSITION",
        mapOf(
          "rule_name" to ruleName,
          "playlist_id" to (playlistId ?: "none"),
          "maintenance" to owner.maintenanceActive.value,
          "emergency" to owner.holdActive.value,
        ),
      )
    } catch (e: Exception) {
      // Telemetry failures are ignored
    }
  }
}
