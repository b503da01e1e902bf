package app.mellatia.native_player.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import app.mellatia.native_player.ui.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver that relaunches the player on device boot.
 *
 * Resilience rules:
 * - If the player database exists and is non-empty → launch PlayerActivity immediately
 * - If not → wait up to MAX_WAIT_MS for network connectivity
 * - If network never appears → launch player anyway
 * - If player launch fails → log it
 * - Never crashes boot chain — all launch attempts are wrapped in try/catch
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "BootReceiver"
        private const val DATABASE_NAME = "player_db"
        private const val MAX_WAIT_MS = 30_000L       // 30 seconds for network
        private const val NETWORK_POLL_MS = 3_000L     // check network every 3s
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            Log.i(TAG, "Boot event: ${intent.action}")
            // goAsync keeps the broadcast alive after onReceive returns, so the wait below can run
            // off the main thread.
            val pending = goAsync()
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            scope.launch {
                try {
                    val hasCachedManifest = hasCachedManifest(context)

                    if (!hasCachedManifest) {
                        // No cached content — wait for network so we can download
                        Log.i(TAG, "No cached content — waiting for network (max ${MAX_WAIT_MS}ms)")
                        // The network is checked at 0, 3, …, 27 s, ten checks in all. If none
                        // succeeds, waited reaches 30 000 and the launch follows with no final
                        // check.
                        var waited = 0L
                        while (waited < MAX_WAIT_MS) {
                            if (isNetworkAvailable(context)) {
                                Log.i(TAG, "Network available after ${waited}ms")
                                break
                            }
                            delay(NETWORK_POLL_MS)
                            waited += NETWORK_POLL_MS
                        }
                        // A break always leaves waited below MAX_WAIT_MS, so this fires only on
                        // timeout.
                        if (waited >= MAX_WAIT_MS) {
                            Log.w(TAG, "Network not available after ${MAX_WAIT_MS}ms — launching anyway")
                        }
                    } else {
                        Log.i(TAG, "Cached manifest found — launching player immediately")
                    }

                    // Launch PlayerActivity
                    launchPlayer(context)
                } catch (t: Throwable) {
                    Log.e(TAG, "Boot launch failed", t)
                    // Even if launch fails, we don't crash the boot chain
                } finally {
                    // This must run on every path, or the broadcast stays pending until the system
                    // times it out.
                    pending.finish()
                    scope.cancel()
                }
            }
        } catch (t: Throwable) {
            // Outermost safety net — BootReceiver must NEVER crash
            Log.e(TAG, "BootReceiver.onReceive crashed", t)
        }
    }

    private fun hasCachedManifest(context: Context): Boolean {
        return try {
            val dbFile = context.getDatabasePath(DATABASE_NAME)
            // An existing but empty database file counts as no cached content.
            dbFile.exists() && dbFile.length() > 0
        } catch (_: Exception) {
            false
        }
    }

    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network, or no capabilities for it, counts as offline.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            // This capability means the network claims internet access, not that the access was
            // validated.
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Exception) {
            false
        }
    }

    private fun launchPlayer(context: Context) {
        val launch = Intent(context, PlayerActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("reschedule_daily_restart", true)
        }
        context.startActivity(launch)
    }
}
