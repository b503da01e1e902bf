/*
 * Sleeps a fixed interval, then flushes Telemetry's pending PoP queue, repeating while the given
 * scope stays active.
 */
package app.runtime

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PopFlushLoop(private val intervalMillis: Long, private val telemetry: Telemetry) {

    suspend fun runLoop(scope: CoroutineScope) {
        while (scope.isActive) {
            // The delay comes first, so no flush happens until one full interval after the loop
            // starts.
            delay(intervalMillis)
            try {
                telemetry.flushPops()
            } catch (e: Exception) {
                Log.w("Telemetry", "PoP periodic flush error", e)
            }
        }
    }
}
