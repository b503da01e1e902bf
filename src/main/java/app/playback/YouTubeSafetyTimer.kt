/*
 * After delayMs, if the engine is still PLAYING a YouTube item, logs a warning, reports completion
 * and advances, as a fallback when the page never sent its end event.
 */
package app.playback

import android.util.Log
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.delay

/** Hard safety advance after [delayMs] for YouTube items whose onYouTubeEnded never arrived. */
class YouTubeSafetyTimer(
    val delayMs: Long,
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
) {
    suspend fun run() {
        delay(delayMs)
        if (engine.state.value == PlaybackState.PLAYING) {
            val currentCheck = engine.playlist.getOrNull(engine.currentIndex)
            // The check is only whether the current item is YouTube, not its id; with no current
            // item, this timer's own item is tested.
            if (engine.isYoutube(currentCheck ?: item)) {
                Log.w("PlaybackEngine", "YouTube safety timer fired (30 min) — onYouTubeEnded never received")
                engine.reportItemCompleted(null, true)
                engine.advanceToNext()
            }
        }
    }
}
