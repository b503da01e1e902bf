package app.playback

import kotlinx.coroutines.delay

/**
 * Transition timer: advances after [delayMs] if state is still PLAYING or TRANSITIONING.
 */
class PlayingStopTimer(
    val delayMs: Long,
    private val engine: PlaybackEngine,
) {
    suspend fun run() {
        delay(delayMs)
        // No item check: whichever item is current when the delay ends is advanced.
        if (engine.state.value == PlaybackState.PLAYING || engine.state.value == PlaybackState.TRANSITIONING) {
            engine.reportItemCompleted(null, true)
            engine.advanceToNext()
        }
    }
}
