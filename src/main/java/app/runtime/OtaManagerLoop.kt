/*
 * Drives periodic over-the-air update checks for an OtaRepository. start logs a boot record under
 * a fresh correlation id, waits one minute, checks post-install stability and clears that id's log
 * throttle. It then runs an OtaCheckRunner on the IO dispatcher every delayMs while the given
 * scope stays active.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class OtaManagerLoop(
    private val manager: OtaRepository,
    private val delayMs: Long,
) {
    suspend fun start(scope: CoroutineScope) {
        val bootCorrelationId = manager.logManager.createCorrelationId("ota-boot")
        manager.logManager.logOta(
            LogLevel.INFO,
            "OTA manager started — channel=${manager.getChannel()}",
            code = "OTA_START",
            correlationId = bootCorrelationId,
            extra = mapOf(
                "channel" to manager.getChannel(),
                "version" to "1.0.4",
                "version_code" to 3,
            ),
        )
        // Stability is checked once, only after this minute, and always before the first update
        // check.
        delay(60_000L)
        manager.checkPostInstallStability(bootCorrelationId)
        manager.logManager.clearThrottle(bootCorrelationId)
        while (scope.isActive) {
            withContext(Dispatchers.IO) {
                OtaCheckRunner(manager).run()
            }
            delay(delayMs)
        }
    }
}
