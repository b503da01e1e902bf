/*
 * Calls reevaluate on the monitor, then waits for its configured tick interval, repeating until
 * the scope is cancelled.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend inline fun healthTickLoop(scope: CoroutineScope, monitor: ScheduleEngine) {
        while (scope.isActive) {
            monitor.reevaluate()
            delay(monitor.config.tickIntervalMs)
        }
    }
