package app.mellatia.native_player.watchdog

import android.os.SystemClock
import app.sync.SyncPhase
import app.sync.SyncSnapshot

class SyncSentinel {

    companion object {
        private const val TAG = "SyncSentinel"
    }

    /**
     * Both clocks start at construction, so no stall or staleness incident fires until the
     * thresholds pass after creation.
     */
    @Volatile var lastSyncPhaseChange = SystemClock.elapsedRealtime()
    @Volatile var lastSuccessfulSync = SystemClock.elapsedRealtime()
    /** The snapshots' lastSuccessAt last seen: only a new value tells of a new successful sync. */
    @Volatile var lastSuccessAt = 0L
    @Volatile var consecutiveFailures = 0
    @Volatile var currentPhase = SyncPhase.IDLE

    fun check(config: WatchdogConfig): List<Incident> {
        val incidents = mutableListOf<Incident>()
        val now = SystemClock.elapsedRealtime()

        // Check if sync is stuck in a phase other than IDLE or ERROR
        if (currentPhase != SyncPhase.IDLE && currentPhase != SyncPhase.ERROR) {
            val stuckMs = now - lastSyncPhaseChange
            if (stuckMs > config.syncStallMs) {
                incidents.add(Incident(
                    type = IncidentType.SYNC_STALLED,
                    severity = IncidentSeverity.ERROR,
                    message = "Sync stuck in $currentPhase for ${stuckMs}ms",
                    details = mapOf("phase" to currentPhase.name, "stuck_ms" to stuckMs),
                    sentinel = TAG,
                    recoveryAction = RecoveryAction.FORCE_SYNC,
                ))
            }
        }

        // Check if manifest is stale
        val staleness = now - lastSuccessfulSync
        if (staleness > config.manifestStaleMs) {
            // With manifestStaleMs 60000, 90000ms is WARNING; CRITICAL only past 180000ms.
            incidents.add(Incident(
                type = IncidentType.MANIFEST_STALE,
                severity = if (staleness > config.manifestStaleMs * 3) IncidentSeverity.CRITICAL else IncidentSeverity.WARNING,
                message = "No successful sync for ${staleness / 1000}s",
                details = mapOf("no_sync_ms" to staleness, "consecutive_failures" to consecutiveFailures),
                sentinel = TAG,
                recoveryAction = RecoveryAction.FORCE_SYNC,
            ))
        }

        // Check consecutive failures
        if (consecutiveFailures >= 10) {
            // Fixed threshold of 10, not from config; may add a second SYNC_STALLED beside the
            // phase one.
            incidents.add(Incident(
                type = IncidentType.SYNC_STALLED,
                severity = IncidentSeverity.CRITICAL,
                message = "$consecutiveFailures consecutive sync failures",
                details = mapOf("failures" to consecutiveFailures),
                sentinel = TAG,
                recoveryAction = RecoveryAction.RESTART_ACTIVITY,
            ))
        }

        return incidents
    }

    fun updateState(snapshot: SyncSnapshot) {
        if (snapshot.phase != currentPhase) {
            // The stall timer restarts only on a phase change; repeated snapshots in one phase
            // keep it running.
            lastSyncPhaseChange = SystemClock.elapsedRealtime()
            currentPhase = snapshot.phase
        }
        if (snapshot.lastSuccessAt > 0 && snapshot.lastSuccessAt != lastSuccessAt) {
            // A snapshot reporting a new success resets staleness to this call's time, not to
            // lastSuccessAt; later snapshots of the same success leave it running.
            lastSuccessAt = snapshot.lastSuccessAt
            lastSuccessfulSync = SystemClock.elapsedRealtime()
        }
        consecutiveFailures = snapshot.consecutiveFailures
    }
}
