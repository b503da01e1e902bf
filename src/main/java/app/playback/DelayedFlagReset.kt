package app.playback

import kotlinx.coroutines.delay

/** Clears the busy flag (transitioning) after the engine's cooldown. */
internal class DelayedFlagReset(private val engine: PlaybackEngine) {
    suspend fun run() {
        delay(engine.cooldownMs)
        // Reached only after the delay; if this job is cancelled first, busy stays set.
        engine.transitioning.set(false)
    }
}
