/*
 * Runs the watchdog checks in order every five seconds while the scope is active: ANR, memory
 * pressure, activity liveness, playback health, then notification status. An exception is logged
 * and skips the rest of that round's checks, but the loop keeps going.
 */
package app.runtime

import app.mellatia.native_player.service.WatchdogService

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private suspend inline fun watchdogLoop(scope: CoroutineScope, service: WatchdogService) {
        while (scope.isActive) {
            try {
                service.checkAnr()
                service.checkMemoryPressure()
                service.checkActivityAlive()
                service.checkPlaybackHealth()
                service.updateNotificationStatus()
            } catch (e: Exception) {
                android.util.Log.e("Watchdog", "Watchdog check error", e)
            }
            delay(5000)
        }
    }
