package app.mellatia.native_player.watchdog

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import app.runtime.DeviceHealthCollector
import app.runtime.Telemetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The live watchdog service. Each sentinel is checked on its own interval from WatchdogConfig, each
 * new incident goes to RecoveryExecutor, and the health score is recomputed on its interval. The
 * sentinels are the singletons the player feeds.
 */
class WatchdogOrchestrator : Hilt_WatchdogOrchestrator() {

    companion object {
        private const val TAG = "WatchdogOrchestrator"

        /** The latest health score, which the heartbeat reports. */
        @Volatile var healthScore = DeviceHealthScore()
            private set

        /** Incidents kept after dedupe, newest last, at most maxIncidentHistory. */
        @Volatile var recentIncidents: List<Incident> = emptyList()
            private set

        fun start(context: Context) {
            context.startService(Intent(context, WatchdogOrchestrator::class.java))
        }
    }

    lateinit var appSentinel: AppSentinel
    lateinit var playbackSentinel: PlaybackSentinel
    lateinit var renderSentinel: RenderSentinel
    lateinit var syncSentinel: SyncSentinel
    lateinit var networkSentinel: NetworkSentinel
    lateinit var deviceHealthSentinel: DeviceHealthSentinel
    lateinit var healthScorer: HealthScorer
    lateinit var recoveryExecutor: RecoveryExecutor
    lateinit var telemetry: Telemetry
    lateinit var deviceMonitor: DeviceHealthCollector

    var config = WatchdogConfig()

    // One check or recovery at a time, so the executor's cooldowns and history are not raced.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default.limitedParallelism(1))
    private var running = false

    /** What each sentinel reported at its last check: the active incidents the score is made of. */
    private val activeIncidents = mutableMapOf<String, List<Incident>>()
    private val lastRaisedAt = mutableMapOf<String, Long>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // start() is called on every player start; the loops run once per service.
        if (!running) {
            running = true
            every(config.appCheckIntervalMs) { runCheck("AppSentinel") { appSentinel.check(config) } }
            every(config.playbackCheckIntervalMs) { runCheck("PlaybackSentinel") { playbackSentinel.check(config) } }
            every(config.renderCheckIntervalMs) { runCheck("RenderSentinel") { renderSentinel.check(config) } }
            every(config.syncCheckIntervalMs) { runCheck("SyncSentinel") { syncSentinel.check(config) } }
            every(config.networkCheckIntervalMs) { runCheck("NetworkSentinel") { networkSentinel.check(config) } }
            every(config.deviceCheckIntervalMs) { runCheck("DeviceHealthSentinel") { deviceHealthSentinel.check(config) } }
            every(config.healthScoreIntervalMs) { updateHealthScore() }
            Log.i(TAG, "Watchdog started")
        }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun every(intervalMs: Long, block: suspend () -> Unit) = scope.launch {
        while (isActive) {
            delay(intervalMs)
            try {
                block()
            } catch (e: Exception) {
                Log.e(TAG, "Watchdog check error: ${e.message}", e)
            }
        }
    }

    private suspend fun runCheck(sentinel: String, check: () -> List<Incident>) {
        val incidents = check()
        activeIncidents[sentinel] = incidents
        for (incident in incidents) handle(incident)
    }

    /**
     * An incident of the same type and severity seen again within incidentDedupeWindowMs is a
     * repeat: it stays active for the score but is not recorded, alerted or recovered again.
     */
    private suspend fun handle(incident: Incident) {
        val key = "${incident.type}/${incident.severity}"
        val last = lastRaisedAt[key]
        if (last != null && incident.timestamp - last < config.incidentDedupeWindowMs) return
        lastRaisedAt[key] = incident.timestamp
        recentIncidents = (recentIncidents + incident).takeLast(config.maxIncidentHistory)

        if (incident.severity >= config.alertServerOnSeverity) {
            val level = when (incident.severity) {
                IncidentSeverity.FATAL -> "fatal"
                IncidentSeverity.ERROR, IncidentSeverity.CRITICAL -> "error"
                IncidentSeverity.WARNING -> "warn"
                IncidentSeverity.INFO -> "info"
            }
            telemetry.writeLog(level, incident.message, "WATCHDOG_${incident.type}", incident.details)
        }
        if (incident.recoveryAction == RecoveryAction.ENTER_DEGRADED_MODE && !config.degradedModeEnabled) return
        recoveryExecutor.execute(incident, config)
    }

    private fun updateHealthScore() {
        healthScore = healthScorer.compute(
            activeIncidents.values.flatten(),
            recoveryExecutor.getRecentRecoveries(),
            System.currentTimeMillis(),
        )
    }
}
