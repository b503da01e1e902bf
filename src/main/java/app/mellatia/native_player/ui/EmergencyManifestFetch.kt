package app.mellatia.native_player.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.playback.PlaybackState

/**
 * Emergency manifest fetch — if no content after 15 seconds,
 * attempt a direct API fetch, or reload cached content when offline.
 *
 * Single direct fetch call — no retry loops here.
 */
internal suspend fun PlayerActivity.emergencyManifestFetch(screenCode: String) {
    // Waits 15 seconds before checking, so a normal startup that delivers content in time never
    // triggers this path.
    delay(15_000)
    val currentState = engine?.state?.value
    val hasContent = syncOrchestrator.activeManifest.value?.let { manifest ->
        manifest.playlist?.items?.isNotEmpty() == true
    } ?: false

    // A null engine also returns here, because a null state is not IDLE.
    if (currentState != PlaybackState.IDLE || hasContent) return

    // Check if we're actually offline — no API can help
    val online = isNetworkAvailable()
    if (!online) {
        android.util.Log.w("PlayerActivity", "EMERGENCY-OFFLINE: No content after 15s + no network. Reloading from DB.")
        // Reload content from the local DB
        resumeFromCachedContent()
        return
    }

    android.util.Log.w("PlayerActivity", "EMERGENCY: No content after 15s. Attempting direct API manifest fetch.")
    try {
        // Only the network call runs on the IO dispatcher; the result is fed to the engine back on
        // the calling context.
        val manifest = withContext(Dispatchers.IO) {
            fetchManifest(screenCode)
        }
        if (manifest != null && manifest.playlist?.items?.isNotEmpty() == true) {
            val itemCount = manifest.playlist?.items?.size
            android.util.Log.i("PlayerActivity", "EMERGENCY: Direct fetch succeeded! $itemCount items. Feeding to engine.")
            feedManifestToEngine(manifest)
        } else {
            android.util.Log.e("PlayerActivity", "EMERGENCY: Direct fetch returned null or empty playlist")
        }
    } catch (t: Throwable) {
        // Failures are logged and dropped with no retry.
        android.util.Log.e("PlayerActivity", "EMERGENCY: Direct fetch failed", t)
    }
}
