package app.playback

import android.util.Log

/** Background prefetch from the current position; failures are logged and ignored. */
internal class PrefetchJob(private val engine: PlaybackEngine) {
    suspend fun run() {
        try {
            // Items and index are read once at call time, so later changes don't affect this
            // prefetch run.
            val items = engine.playlist
            engine.assetCache.prefetch(
                items,
                engine.currentIndex,
                engine.settings.prefetchCount,
            )
        } catch (e: Exception) {
            Log.w("PlaybackEngine", "Prefetch failed", e)
        }
    }
}
