/*
 * Reports device status to the backend on a fixed cadence. runHeartbeatLoop keeps calling
 * sendHeartbeat, which builds a payload from the collector, posts it on the IO dispatcher keyed by
 * the screen code, and passes the outcome to the network sentinel. A successful reply resets
 * failureCount, triggers a manifest sync when commands are waiting, and is checked for clock
 * drift. A non-success reply or a thrown exception increments failureCount. intervalMs is read
 * before each wait, so a change takes effect after the current send.
 */
package app.runtime

import android.util.Log
import app.supabase.SupabaseApi
import app.mellatia.native_player.watchdog.NetworkSentinel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class Heartbeat(
    private val api: SupabaseApi,
    private val manifestSync: ManifestSyncManager,
    private val collector: HeartbeatBuilder,
    private val networkSentinel: NetworkSentinel,
) {
    var heartbeatJob: Job? = null
    /**
     * Counts consecutive failed sends. It returns to 0 on the next successful reply and appears in
     * the warning logged for thrown errors.
     */
    var failureCount = 0
    var intervalMs: Long = 30_000

    /** Sends a heartbeat at once, then one every intervalMs until the calling job is cancelled. */
    suspend fun runHeartbeatLoop() {
        while (currentCoroutineContext().isActive) {
            sendHeartbeat()
            delay(intervalMs)
        }
    }

    suspend fun sendHeartbeat() {
        // The screen code: as saved at pairing, else as loaded from the screen config at start.
        // Without one nothing is sent, and neither the failure count nor the sentinel changes.
        val sourceUrl = manifestSync.sourceUrl ?: manifestSync.screenCode ?: return
        try {
            val heartbeat = collector.buildHeartbeat()
            val response = withContext(Dispatchers.IO) {
                api.heartbeatV3(sourceUrl, heartbeat)
            }
            // A null response, or a success that is false or null, counts as a failure just like
            // an exception, but no log line is written.
            if (response?.success == true) {
                failureCount = 0
                networkSentinel.notifyHeartbeatSuccess()
                // Consume pending commands signal
                if (response.hasPendingCommands == true) {
                    Log.i(TAG, "Server reports pending commands, triggering manifest refresh")
                    manifestSync.syncManifest()
                }
                // Check clock drift
                val serverTime = response.serverTime
                if (serverTime != null) {
                    val deviceNow = System.currentTimeMillis()
                    val serverMs = try {
                        // Any fraction or zone suffix after the seconds is left unparsed, and the
                        // digits are read as UTC.
                        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                            timeZone = TimeZone.getTimeZone("UTC")
                        }
                        fmt.parse(serverTime)?.time ?: System.currentTimeMillis()
                    } catch (parseError: Exception) { System.currentTimeMillis() }
                    val driftMs = deviceNow - serverMs
                    // For example, a device 45,000 ms ahead gives driftMs 45,000, which is over
                    // the limit and is logged. Drift is only logged, never corrected.
                    if (Math.abs(driftMs) > 30_000) {
                        Log.w(TAG, "Clock drift detected: ${driftMs}ms")
                    }
                }
            } else {
                failureCount++
                networkSentinel.notifyHeartbeatFailed()
            }
        } catch (e: Exception) {
            failureCount++
            networkSentinel.notifyHeartbeatFailed()
            Log.w(TAG, "Heartbeat failed (attempt $failureCount)", e)
        }
    }

    companion object {
        private const val TAG = "Heartbeat"
    }
}
