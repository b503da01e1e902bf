package app.mellatia.native_player.ui

/**
 * Reacts to the local scheduler: reloads the manifest's default playlist or switches to a scheduled one.
 */
class LocalSchedulerFallback(private val activity: PlayerActivity) : (String?) -> Unit {
    override fun invoke(playlistId: String?) {
        if (playlistId == null) return
        val manifest = activity.syncOrchestrator.manifestFlow.value ?: return
        // A match with the manifest's own playlist means reverting to its default items.
        if (playlistId == manifest.playlist?.id) {
            // revert to default playlist on the main thread
            android.util.Log.i("PlayerActivity", "LocalScheduler: reverting to default playlist $playlistId")
            // Posted to the main looper so the engine load runs on the main thread, whichever
            // thread calls this.
            android.os.Handler(android.os.Looper.getMainLooper()).post(PlayerTaskRunnable(activity, manifest, playlistId, 0))
        } else {
            // switch to the scheduled playlist
            android.util.Log.i("PlayerActivity", "LocalScheduler: switching to scheduled playlist $playlistId")
            activity.loadScheduledPlaylist(playlistId, manifest)
        }
    }

    companion object {
        @JvmStatic
        fun submitPlaylistToEngine(
            activity: PlayerActivity,
            manifest: app.mellatia.native_player.data.model.PlayerManifest,
            playlistId: String,
        ) {
            // With no engine this is skipped, and a manifest without a playlist loads an empty
            // list.
            activity.engine?.loadPlaylist(
                manifest.playlist?.items ?: emptyList(),
                playlistId,
            )
        }

    }
}
