package app.mellatia.native_player.ui

import app.sync.SyncSnapshot

/**
 * Forwards each sync snapshot to the sync sentinel and the telemetry collector.
 */
class SyncWatchdogCollector(private val activity: PlayerActivity) : (SyncSnapshot) -> Unit {
    override fun invoke(snapshot: SyncSnapshot) {
        activity.syncSentinel.updateState(snapshot)
        activity.telemetryCollector.syncSnapshot = snapshot
        // A lastSuccessAt of 0 means no success yet. After that, every snapshot records one.
        if (snapshot.lastSuccessAt > 0L) activity.telemetryCollector.recordSyncSuccess()
    }
}
