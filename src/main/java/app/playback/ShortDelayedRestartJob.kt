package app.playback

import kotlinx.coroutines.delay

/** Waits 100 ms, resets busy, and advances to the next item. */
internal class ShortDelayedRestartJob(private val engine: PlaybackEngine) {
    suspend fun run() {
        delay(100)
        // Same as the 500 ms restart: busy is cleared first, then advance.
        engine.transitioning.set(false)
        engine.advanceToNext()
    }
}
