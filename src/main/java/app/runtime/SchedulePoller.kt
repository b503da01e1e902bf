package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Re-evaluates the schedule every 30 s while the scope is active.
 */
internal class SchedulePoller(private val scheduler: LocalScheduler) {
    /**
     * Refreshes once right away, then every 30 s until the scope is no longer active.
     */
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            scheduler.refreshSchedule()
            delay(30000L)
        }
    }
}

/** Refreshes [scheduler] every 30 s until the calling scope ends. */
suspend fun CoroutineScope.schedulePoller(scheduler: LocalScheduler) = SchedulePoller(scheduler).run(this)
