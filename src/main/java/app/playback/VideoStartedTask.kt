/*
 * Runs once a video has actually begun playing. It clears the engine's error and retry counters,
 * logs the resolved duration, refreshes stats and UI, shows the slot, sets PLAYING, notifies the
 * listener and restarts the safety timer.
 */
package app.playback

import android.util.Log
import androidx.media3.common.C
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VideoStartedTask(
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
    private val controller: PlaybackController,
    private val slot: Slot,
    private val itemIndex: Int,
    private val capturedItemId: String,
) : Runnable {

    override fun run() {
        // A start that arrives after release is ignored, so no counters, state or timers change.
        if (engine.state.value == PlaybackState.RELEASED) return
        engine.consecutiveErrors = 0
        engine.retryCount        = 0

        // Read the actual resolved duration from the active player (if available)
        val actualDurationMs = engine.activePlayer()?.duration?.takeIf {
            // The duration can still be C.TIME_UNSET or zero before the media is fully resolved;
            // in that case -1 is logged.
            it > 0 && it != C.TIME_UNSET
        } ?: -1L

        Log.i("PlaybackEngine", "✓ Video started: ${item.name} " +
            "(decoder:${controller.decoder}, realDuration=${actualDurationMs}ms, " +
            "itemDuration=${item.durationMs}ms)")

        engine.updateStats(controller)
        engine.updateUiState(item)
        engine.performTransition(slot, animateIn = true, skipAnimation = engine.currentItemIsVideo())
        engine.setState(PlaybackState.PLAYING)
        engine.listener?.onItemStarted(item, itemIndex)

        // Cancel any previous safety timer, then start a fresh one
        engine.safetyJob?.cancel()
        engine.safetyJob = engine.scope.launch(Dispatchers.Main.immediate) {
            SafetyAdvanceTimer(engine, item, capturedItemId).run()
        }
    }
}
