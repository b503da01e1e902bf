package app.playback

/** The engine's playback state, published on PlaybackEngine.state and in each PlaybackSnapshot. */
enum class PlaybackState { IDLE, LOADING, PLAYING, PAUSED, TRANSITIONING, RECOVERING, ERROR, RELEASED, STALLED }

/** How the incoming item replaces the outgoing one (PlaybackEngine.performTransition). */
enum class TransitionType { NONE, FADE, CROSSFADE, SLIDE, SLIDE_UP }

/** A PlaybackController's video: IDLE until prepared, then PREPARING until its first frame. */
enum class ControllerState { IDLE, PREPARING, PLAYING, ENDED, FAILED }

/** The engine's two alternating slots, each with its video view, image view, player and controller. */
enum class Slot { A, B }

/**
 * Kotlin callers change the settings that take arguments in PlaybackConfig.copy by name; the
 * image duration, stall timeout, looping and volume keep this config's values.
 */
fun PlaybackConfig.copy(
    transitionType: TransitionType = this.transitionType,
    transitionDurationMs: Long = this.transitionDurationMs,
    maxConsecutiveErrors: Int = this.maxConsecutiveErrors,
    prefetchCount: Int = this.prefetchCount,
    enableStreaming: Boolean = this.enableStreaming,
): PlaybackConfig =
    PlaybackConfig.copy(this, transitionType, transitionDurationMs, maxConsecutiveErrors, prefetchCount, enableStreaming, 4 or 16 or 128 or 256)
