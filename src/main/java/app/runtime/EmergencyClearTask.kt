/*
 * Writes a single info-level telemetry entry marking the emergency override as cleared and ignores
 * any exception from that write.
 */
package app.runtime

internal class EmergencyClearTask(
  private val owner: ScheduleEngine,
) {

  suspend fun execute() {
    try {
      owner.telemetry.writeLog(
        level = "info",
        message = "Emergency override cleared",
        "SCHEDULE_EMERGENCY_CLEAR",
        null,
      )
    } catch (e: Exception) {
      // Telemetry failures are ignored
    }
  }
}
