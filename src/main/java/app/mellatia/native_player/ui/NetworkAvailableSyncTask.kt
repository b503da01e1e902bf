package app.mellatia.native_player.ui

/**
 * Starts a sync, if ready, once the network becomes available.
 */
class NetworkAvailableSyncTask(private val activity: PlayerActivity) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // The reason string tags this trigger, and the activity decides readiness.
        activity.startSyncIfReady("network_available")
    }
}
