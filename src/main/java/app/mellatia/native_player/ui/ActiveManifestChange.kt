package app.mellatia.native_player.ui

import app.mellatia.native_player.data.model.PlayerManifest

/** Manifest change callback — feeds the manifest to the engine unless in maintenance mode */
internal suspend fun PlayerActivity.activeManifestChange(manifest: PlayerManifest?) {
    android.util.Log.i("PlayerActivity", "activeManifest changed: playlist=${manifest?.playlist?.id}, items=${manifest?.playlist?.items?.size ?: 0}")
    // A null manifest or maintenance mode leaves the engine untouched; the log line above still
    // records the change.
    if (manifest != null && !isMaintenanceMode) {
        feedManifestToEngine(manifest)
    }
}
