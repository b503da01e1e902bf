/*
 * A foreground service that watches the player from a background coroutine loop and schedules
 * restarts when the UI, activity or heap looks unhealthy. The player reaches it through the
 * companion's running reference and calls notifyUiAlive and notifyPlaybackAdvanced, which stamp
 * volatile timestamps. Every 5 s the loop compares those stamps and heap usage against thresholds
 * and writes to telemetry. Trouble goes through scheduleActivityRestart, which applies a cooldown
 * and escalates to scheduleProcessRestart. onCreate must run first: it publishes running, creates
 * the channel and enters the foreground before the loop starts.
 */
package app.mellatia.native_player.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import app.runtime.DeviceHealthCollector
import app.runtime.WatchdogRestartTask
import app.runtime.Telemetry
import app.mellatia.native_player.ui.PlayerActivity
import app.mellatia.player.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WatchdogService : Hilt_WatchdogService() {

    companion object {
        private const val TAG = "Watchdog"
        private const val CHANNEL_ID = "player_watchdog"
        private const val NOTIFICATION_ID = 1
        /**
         * With a 5 s cycle, the modulo tests in the loop give a playback check every 20 s, a
         * notification refresh every 30 s and a telemetry flush every 60 s.
         */
        private const val CHECK_INTERVAL_MS = 5_000L
        /**
         * A heartbeat gap above 3 s only logs a warning; above 10 s it counts as a critical ANR
         * and asks for a restart.
         */
        private const val ANR_THRESHOLD_MS = 3_000L
        private const val ANR_KILL_THRESHOLD_MS = 10_000L
        /**
         * Fractions of maxMemory; for example, 920 MB used of 1024 MB is about 0.90, which is
         * above the warning level but below critical.
         */
        private const val MEMORY_WARNING = 0.85
        private const val MEMORY_CRITICAL = 0.95
        private const val PLAYBACK_STALL_THRESHOLD_MS = 60_000L
        /**
         * Once five activity restarts have been scheduled, the next request becomes a process
         * restart, which resets the count to zero.
         */
        private const val MAX_RESTART_ATTEMPTS = 5
        /**
         * Compared against wall-clock time: requests within 30 s of the last scheduled activity
         * restart are dropped without logging.
         */
        private const val RESTART_COOLDOWN_MS = 30_000L

        /** The service while it runs, which the player feeds with its heartbeats. */
        @Volatile var running: WatchdogService? = null
            /**
             * Only onCreate and onDestroy assign it.
             */
            private set
    }

    @Inject lateinit var deviceMonitor: DeviceHealthCollector
    @Inject lateinit var telemetry: Telemetry

    /**
     * SupervisorJob keeps a failed child, such as the restart task, from cancelling the monitoring
     * loop; onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)


    @Volatile var lastUiHeartbeat: Long = SystemClock.elapsedRealtime()
    @Volatile var lastPlaybackAdvance: Long = SystemClock.elapsedRealtime()
    @Volatile var isPlayerActivityAlive: Boolean = false
    @Volatile var currentPlaybackItemId: String? = null


    /**
     * lastRestartTime holds System.currentTimeMillis values, unlike the heartbeat stamps, which
     * use elapsedRealtime.
     */
    private var restartAttempts: Int = 0
    private var lastRestartTime: Long = 0
    private var consecutiveAnrDetections: Int = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = this
        createNotificationChannel()
        startForeground(NOTIFICATION_ID, buildNotification("Monitoring actif"))
        startMultiLayerMonitoring()
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is
     * ignored.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        super.onDestroy()
        // Clearing running stops the player from feeding this instance; cancelling the scope ends
        // the loop and any pending restart coroutine.
        running = null
        scope.cancel()
    }

    fun notifyUiAlive() {
        lastUiHeartbeat = SystemClock.elapsedRealtime()
        // A fresh heartbeat ends any run of critical ANRs, so a process restart needs three
        // critical checks with no heartbeat between them.
        consecutiveAnrDetections = 0
    }

    fun notifyPlaybackAdvanced(itemId: String) {
        lastPlaybackAdvance = SystemClock.elapsedRealtime()
        currentPlaybackItemId = itemId
    }

    private fun startMultiLayerMonitoring() {
        scope.launch {
            var checkCycle = 0
            while (isActive) {
                // The delay comes first, so the first checks run 5 s after creation and checkCycle
                // starts at 1.
                delay(CHECK_INTERVAL_MS)
                checkCycle++

                try {

                    // An exception from any check skips the rest of this cycle; it is logged below
                    // and the loop carries on.
                    checkAnr()
                    checkMemoryPressure()
                    checkActivityAlive()


                    if (checkCycle % 4 == 0) {
                        checkPlaybackHealth()
                    }


                    if (checkCycle % 6 == 0) {
                        updateNotificationStatus()
                    }


                    if (checkCycle % 12 == 0) {
                        telemetry.forceFlush()
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Watchdog check error: ${e.message}", e)
                }
            }
        }
    }

    suspend fun checkAnr() {
        // No heartbeat is expected while the activity is not alive.
        if (!isPlayerActivityAlive) return
        val now = SystemClock.elapsedRealtime()
        val delta = now - lastUiHeartbeat

        // Example: a heartbeat 12 s old is critical, while one 5 s old only produces the warning
        // below.
        if (delta > ANR_KILL_THRESHOLD_MS) {
            consecutiveAnrDetections++
            Log.e(TAG, "CRITICAL ANR: UI blocked ${delta}ms (consecutive: $consecutiveAnrDetections)")
            telemetry.writeLog("fatal", "Critical ANR: UI blocked ${delta}ms", "ANR_CRITICAL", mapOf(
                "blocked_ms" to delta,
                "consecutive" to consecutiveAnrDetections
            ))


            // Repeated critical ANRs escalate to a full process restart
            when {
                // The first two critical detections ask for an activity restart, and the 30 s
                // cooldown drops the second one because checks come 5 s apart.
                consecutiveAnrDetections >= 3 -> scheduleProcessRestart()
                else -> scheduleActivityRestart()
            }
            return
        }

        if (delta > ANR_THRESHOLD_MS) {
            Log.w(TAG, "ANR warning: UI blocked ${delta}ms")
            telemetry.writeLog("warn", "ANR warning: UI blocked ${delta}ms", "ANR_WARN", null)
        }
    }

    suspend fun checkMemoryPressure() {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        val max = runtime.maxMemory()
        // Heap usage is the runtime's allocated heap minus its free part, divided by the heap
        // ceiling.
        val usageRatio = used.toDouble() / max

        when {
            usageRatio > MEMORY_CRITICAL -> {
                Log.e(TAG, "CRITICAL memory: ${(usageRatio * 100).toInt()}% heap used")
                telemetry.writeLog("error", "OOM critical: ${(usageRatio * 100).toInt()}% heap", "OOM_CRITICAL", mapOf(
                    "used_mb" to used / (1024 * 1024),
                    "max_mb" to max / (1024 * 1024)
                ))


                // This asks for collection and finalization, waits 1 s and measures again; only if
                // usage is still above critical does it restart the activity.
                System.gc()
                System.runFinalization()
                System.gc()


                delay(1000)
                val afterUsed = runtime.totalMemory() - runtime.freeMemory()
                val afterRatio = afterUsed.toDouble() / runtime.maxMemory()
                if (afterRatio > MEMORY_CRITICAL) {
                    scheduleActivityRestart()
                }
            }

            // At the warning level it only requests a collection and writes no telemetry.
            usageRatio > MEMORY_WARNING -> {
                Log.w(TAG, "Memory warning: ${(usageRatio * 100).toInt()}% heap used")
                System.gc()
            }
        }
    }

    suspend fun checkPlaybackHealth() {
        // Skipped until the activity is alive and at least one item has been reported.
        if (!isPlayerActivityAlive || currentPlaybackItemId == null) return
        val now = SystemClock.elapsedRealtime()
        val stalled = now - lastPlaybackAdvance

        // Example: the last advance 75 s ago is logged as a stall; this check never restarts
        // anything.
        if (stalled > PLAYBACK_STALL_THRESHOLD_MS) {
            Log.w(TAG, "Playback appears stalled for ${stalled}ms on item $currentPlaybackItemId")
            telemetry.writeLog("warn", "Playback stalled: ${stalled}ms", "PLAYBACK_STALL", mapOf(
                "item_id" to (currentPlaybackItemId ?: ""),
                "stalled_ms" to stalled
            ))
        }
    }

    fun checkActivityAlive() {
        // Runs when the activity is flagged not alive; because lastUiHeartbeat starts at creation
        // time, it fires once 10 s pass after the last heartbeat.
        if (!isPlayerActivityAlive && lastUiHeartbeat > 0) {
            val delta = SystemClock.elapsedRealtime() - lastUiHeartbeat
            if (delta > ANR_KILL_THRESHOLD_MS) {
                Log.w(TAG, "PlayerActivity appears dead for ${delta}ms")
                scheduleActivityRestart()
            }
        }
    }

    private fun scheduleActivityRestart() {
        val now = System.currentTimeMillis()
        if (now - lastRestartTime < RESTART_COOLDOWN_MS) {
            return
        }

        if (restartAttempts >= MAX_RESTART_ATTEMPTS) {
            Log.e(TAG, "Max restart attempts reached, scheduling full process restart")
            scheduleProcessRestart()
            return
        }

        restartAttempts++
        lastRestartTime = now

        // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
        // replaces any existing task.
        val intent = Intent(this, PlayerActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        val pending = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires even in idle modes, 2 s ahead on the wall clock; RTC_WAKEUP wakes the
        // device to deliver it.
        alarm.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 2000,
            pending
        )
        Log.w(TAG, "Activity restart scheduled (attempt $restartAttempts)")
    }

    private fun scheduleProcessRestart() {
        // The counter is reset before the restart task runs.
        restartAttempts = 0
        val intent = Intent(this, PlayerActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        val pending = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarm = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 3000,
            pending
        )
        Log.e(TAG, "Full process restart scheduled")


        // Logs the restart, flushes telemetry and kills the process; the alarm above then opens
        // PlayerActivity after 3 s.
        scope.launch {
            WatchdogRestartTask(this@WatchdogService).execute()
        }
    }

    fun updateNotificationStatus() {
        // Formats something like "CPU: 42% | RAM: 512/2048MB | WIFI" from the collector's
        // snapshot.
        val health = deviceMonitor.collectHealth()
        val text = "CPU: ${health.cpuUsage.toInt()}% | " +
                "RAM: ${health.memoryUsedMb}/${health.memoryTotalMb}MB | " +
                "${health.networkType.uppercase()}"
        val notification = buildNotification(text)
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Reusing NOTIFICATION_ID replaces the foreground notification in place instead of posting
        // a second one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun buildNotification(content: String): Notification {
        val intent = Intent(this, PlayerActivity::class.java)
        // Tapping the notification opens PlayerActivity; FLAG_UPDATE_CURRENT refreshes an existing
        // matching PendingIntent.
        val pending = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        builder.setContentTitle("ThePlayer AI")
            .setContentText(content)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pending)
            .setOngoing(true)

        return builder.build()
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; IMPORTANCE_LOW shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Player Watchdog",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Surveillance continue du lecteur"
                setShowBadge(false)
            }
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }
}
