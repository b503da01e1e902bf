/*
 * Runs the integrity scan at once, then again after each interval, until the scope is cancelled.
 */
package app.cache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.periodicSweep(sweeper: CacheManager, intervalMillis: Long) {
    while (isActive) {
        sweeper.runIntegrityScan()
        delay(intervalMillis)
    }
}
