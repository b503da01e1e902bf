/*
 * Logs a fatal telemetry entry, flushes pending pops and logs, waits 500 ms and kills its own
 * process. An exception from any telemetry call ends the sequence before the kill.
 */
package app.runtime

import app.mellatia.native_player.service.WatchdogService
import kotlinx.coroutines.delay

internal class WatchdogRestartTask(
  private val service: WatchdogService,
) {

  suspend fun execute() {
    service.telemetry.writeLog(
      level = "fatal",
      message = "Process restart triggered by watchdog",
      source = "PROCESS_RESTART",
      details = null,
    )
    service.telemetry.flushPops()
    service.telemetry.flushLogs()
    delay(500)
    android.os.Process.killProcess(android.os.Process.myPid())
  }
}
