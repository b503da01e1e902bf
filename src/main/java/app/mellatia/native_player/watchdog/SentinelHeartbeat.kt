/*
 * Holds one sentinel's health: name, last tick on the elapsedRealtime clock, counts, health flag.
 */
package app.mellatia.native_player.watchdog

import android.os.SystemClock

data class SentinelHeartbeat(
    val name: String,
    val lastTickAt: Long = SystemClock.elapsedRealtime(),
    val checkCount: Long = 0,
    val incidentsRaised: Int = 0,
    val isHealthy: Boolean = true
)
