package app.playback

import kotlinx.coroutines.delay

/** Waits 500 ms, resets busy, and advances to the next item. */
internal class DelayedRestartJob(private val engine: PlaybackEngine) {
    suspend fun run() {
        delay(500)
        // Busy is cleared before advanceToNext, so it runs with the flag already false.
        engine.transitioning.set(false)
        engine.advanceToNext()
    }
}
