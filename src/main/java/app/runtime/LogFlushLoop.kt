/*
 * Sleeps a fixed interval, then flushes Telemetry's pending log queue, repeating while the given
 * scope stays active.
 */
package app.runtime

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class LogFlushLoop(private val intervalMillis: Long, private val telemetry: Telemetry) {

    suspend fun runLoop(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(intervalMillis)
            // A failed flush is only logged, so the loop keeps running and retries after the next
            // delay.
            try {
                telemetry.flushLogs()
            } catch (e: Exception) {
                Log.w("Telemetry", "Log periodic flush error", e)
            }
        }
    }
}
