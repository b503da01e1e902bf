/*
 * Restarts a failing player by stopping it, pausing 200 ms, preparing it again and setting it to
 * auto-play. It then puts the controller back in PREPARING, so the first-frame callback can move
 * it to PLAYING. A 15 s timeout covers the case where no frame arrives. If the player is READY by
 * then, PLAYING is forced. Otherwise another recovery is requested. Exceptions in the restart
 * steps go to `fail`, but exceptions inside the launched timeout are not caught here.
 */
package app.playback

import android.util.Log
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun playbackRecovery(player: ExoPlayer, controller: PlaybackController) {
    try {
        player.stop()
        delay(200)
        player.prepare()
        player.playWhenReady = true
        // Transition to PREPARING so onRenderedFirstFrame fires
        controller.state = ControllerState.PREPARING
        // Start timeout for first-frame fallback after recovery
        controller.prepareJob?.cancel()
        controller.prepareJob = controller.scope.launch {
            delay(15000L)
            if (controller.state == ControllerState.PREPARING) {
                // Last-ditch: check if player is already READY
                val p = controller.player
                // This sets the same timestamps, state and callbacks as `onRenderedFirstFrame`, so
                // the monitor sees an ordinary start.
                if (p != null && p.playbackState == Player.STATE_READY) {
                    Log.w("VideoPlaybackCtrl", "Prepare timeout but player is READY — forcing PLAYING")
                    val now = System.currentTimeMillis()
                    controller.stallStartMs = now
                    controller.lastPosition = now
                    controller.state        = ControllerState.PLAYING
                    if (!p.isPlaying) p.play()
                    controller.listener?.onFirstFrame()
                    controller.snapshotAndRestart()
                } else {
                    Log.w("VideoPlaybackCtrl", "Prepare timeout — video failed to start")
                    controller.recover("prepare_timeout")
                }
            }
        }
    } catch (e: Exception) {
        Log.e("VideoPlaybackCtrl", "Recovery failed: ${e.message}")
        controller.fail("recovery_exception: ${e.message}")
    }
}
