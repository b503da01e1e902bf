/*
 * Runs a watchdog that samples the player every 2 s while the controller is PLAYING, and requests
 * recovery when playback looks stuck. A stuck position is reported after 8 s frozen. An overrun is
 * reported once playback has run past twice the media duration plus 60 s. The loop ends when the
 * player is gone, the scope is cancelled or the controller leaves PLAYING. State is shared through
 * controller fields, with `resumeOffset` holding when the freeze began.
 */
package app.playback

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.playbackMonitor(controller: PlaybackController) {
    if (!isActive || controller.state != ControllerState.PLAYING) return
    delay(2000L)

    while (true) {
        val p = controller.player ?: break
        val pos = p.currentPosition
        val now = System.currentTimeMillis()

        // A frozen position counts only while the player reports playing and READY, so buffering
        // or pausing resets the freeze timer.
        if (pos == controller.savedPosition && p.isPlaying && p.playbackState == Player.STATE_READY) {
            // Position hasn't changed
            if (controller.resumeOffset == 0L) controller.resumeOffset = now
            val stalledMs = now - controller.resumeOffset
            // The first repeated sample starts the timer, and later 2 s ticks reach 8000 ms on the
            // fourth one.
            if (stalledMs >= 8000L) {
                Log.w("VideoPlaybackCtrl", "Position stall: frozen at ${pos}ms for ${stalledMs}ms")
                controller.stalls++
                controller.lastStallTime += stalledMs
                controller.recover("position_stall")
                return
            }
        } else {
            // Not stalled — reset stall tracking
            if (pos != controller.savedPosition) {
                controller.lastPosition = now
            }
            controller.savedPosition = pos
            controller.resumeOffset = 0L
        }

        // Duration overrun check — allowance of 2× actual duration + 60s
        if (controller.stallStartMs > 0) {
            var duration = p.duration
            // An unknown or non-positive duration skips the overrun check.
            if (duration <= 0 || duration == C.TIME_UNSET) duration = 0L
            if (duration > 0) {
                val elapsed = now - controller.stallStartMs
                // For a 30 s clip, the limit is 2 × 30000 + 60000 = 120000 ms after
                // `stallStartMs`.
                val maxAllowed = 2 * duration + 60000L
                if (elapsed > maxAllowed) {
                    Log.w("VideoPlaybackCtrl", "Duration overrun: ${elapsed}ms vs real duration ${duration}ms")
                    controller.stalls++
                    controller.recover("duration_overrun")
                    return
                }
            }
        }

        // The raw `p.duration` is passed on, so it can still be `C.TIME_UNSET` here.
        controller.listener?.onHeartbeat(pos, p.bufferedPosition, p.duration)
        if (!isActive || controller.state != ControllerState.PLAYING) return
        delay(2000L)
    }
}
