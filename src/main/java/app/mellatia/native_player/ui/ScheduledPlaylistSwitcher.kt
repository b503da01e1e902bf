package app.mellatia.native_player.ui

/**
 * Loads the playlist chosen by the schedule engine when it differs from the manifest's current playlist.
 */
class ScheduledPlaylistSwitcher(private val activity: PlayerActivity) : (String?) -> Unit {
    override fun invoke(playlistId: String?) {
        if (playlistId == null) return
        // With no manifest yet, the schedule's choice is dropped.
        val manifest = activity.syncOrchestrator.manifestFlow.value ?: return
        // Already on the manifest's playlist, so there is no reload.
        if (playlistId == manifest.playlist?.id) return
        android.util.Log.i("PlayerActivity", "ScheduleEngine switched to playlist $playlistId")
        activity.loadScheduledPlaylist(playlistId, manifest)
    }
}
