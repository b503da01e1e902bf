package app.playback

import kotlinx.coroutines.delay

/** Clears the busy flag after [flagResetDelayMs]. */
internal class DelayedFlagReset(private val engine: PlaybackEngine) {
    suspend fun run() {
        delay(engine.flagResetDelayMs)
        // Reached only after the delay; if this job is cancelled first, busy stays set.
        engine.busy.set(false)
    }
}
