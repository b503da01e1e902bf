/*
 * Tracks connectivity and heartbeat freshness and reports problems as incidents. Each check polls
 * the system connectivity state, updates the shared timestamps and emits NETWORK_DOWN or
 * HEARTBEAT_MISSING incidents. Heartbeat results are fed in through the notify methods. All times
 * use SystemClock.elapsedRealtime, so wall-clock changes do not affect them.
 */
package app.mellatia.native_player.watchdog

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock

import dagger.hilt.android.qualifiers.ApplicationContext

class NetworkSentinel(
    @ApplicationContext private val context: Context
) {
    @Volatile var lastHeartbeatSuccessAt = 0L
    @Volatile var lastOnlineAt = 0L
    @Volatile var isCurrentlyOnline = false

    /**
     * Starting the clocks at construction keeps the first check from measuring gaps from zero,
     * which would read as a very long outage.
     */
    init {
        lastHeartbeatSuccessAt = SystemClock.elapsedRealtime()
        lastOnlineAt = SystemClock.elapsedRealtime()
        isCurrentlyOnline = true
    }

    fun check(config: WatchdogConfig): List<Incident> {
        val incidents = mutableListOf<Incident>()
        val nowElapsed = SystemClock.elapsedRealtime()

        val online = hasConnectivity()
        isCurrentlyOnline = online
        if (online) {
            lastOnlineAt = nowElapsed
        }

        if (!online) {
            // Offline time runs from the last moment the device was seen online, either by check
            // or by a heartbeat success. For example, 90 s offline gives ERROR with no recovery
            // action, and past 5 minutes it becomes CRITICAL and asks for degraded mode.
            val offlineMs = nowElapsed - lastOnlineAt
            val severity = when {
                offlineMs > OFFLINE_CRITICAL_MS -> IncidentSeverity.CRITICAL
                offlineMs > 60_000L -> IncidentSeverity.ERROR
                else -> IncidentSeverity.WARNING
            }
            incidents.add(Incident(
                type = IncidentType.NETWORK_DOWN,
                severity = severity,
                message = "Network down for ${offlineMs / 1000}s",
                details = mapOf("offline_ms" to offlineMs),
                sentinel = TAG,
                recoveryAction = if (offlineMs > OFFLINE_CRITICAL_MS)
                    RecoveryAction.ENTER_DEGRADED_MODE else RecoveryAction.NONE
            ))
        }

        val hbMs = nowElapsed - lastHeartbeatSuccessAt
        // Heartbeat gaps are reported only while online. Over 2 minutes is WARNING, and over 6
        // minutes is ERROR.
        if (online && hbMs > HEARTBEAT_MISSING_MS) {
            incidents.add(Incident(
                type = IncidentType.HEARTBEAT_MISSING,
                severity = if (hbMs > HEARTBEAT_MISSING_MS * 3)
                    IncidentSeverity.ERROR else IncidentSeverity.WARNING,
                message = "No heartbeat response for ${hbMs / 1000}s",
                details = mapOf("no_heartbeat_ms" to hbMs),
                sentinel = TAG,
                recoveryAction = RecoveryAction.NONE
            ))
        }

        return incidents
    }

    /**
     * A null active network, missing capabilities or any exception all count as offline.
     */
    private fun hasConnectivity(): Boolean = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    } catch (_: Exception) {
        false
    }

    fun notifyHeartbeatSuccess() {
        lastHeartbeatSuccessAt = SystemClock.elapsedRealtime()
        lastOnlineAt = SystemClock.elapsedRealtime()
        isCurrentlyOnline = true
    }

    /**
     * This only refreshes the online flag. The heartbeat timestamp is left alone, so the gap seen
     * by check keeps growing.
     */
    fun notifyHeartbeatFailed() {
        isCurrentlyOnline = hasConnectivity()
    }

    companion object {
        private const val TAG = "NetworkSentinel"
        private const val HEARTBEAT_MISSING_MS  = 2 * 60 * 1000L
        private const val OFFLINE_CRITICAL_MS   = 5 * 60 * 1000L
    }
}
