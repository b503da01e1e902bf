/*
 * After delayMs, reports this item completed and advances the engine, unless playback has moved
 * on.
 */
package app.playback

import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.delay

class ItemEndTimer(
    val delayMs: Long,
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
) {
    suspend fun run() {
        delay(delayMs)
        val currentCheck = engine.playlist.getOrNull(engine.currentIndex)
        // The id match ignores a timer that outlived its item, and any state other than PLAYING
        // also skips the advance.
        if (currentCheck?.id == item.id && engine.state.value == PlaybackState.PLAYING) {
            engine.reportItemCompleted(null, true)
            engine.advanceToNext()
        }
    }
}
