/*
 * Turns ExoPlayer callbacks into controller state changes. STATE_ENDED moves PLAYING or PREPARING
 * to ENDED and reports completion. Player errors go to `fail`. A first rendered frame while
 * PREPARING completes startup: it sets the timestamps the monitor uses and cancels the prepare
 * timeout. It also sets PLAYING, records codec and decoder names, notifies the listener and calls
 * `snapshotAndRestart`. Callbacks arriving in other states are ignored.
 */
package app.playback

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerEventListener(
    private val controller: PlaybackController,
    private val player: ExoPlayer,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_ENDED) {
            // The state check keeps `onCompleted` from being sent when the controller is in any
            // other state.
            if (controller.state == ControllerState.PLAYING || controller.state == ControllerState.PREPARING) {
                controller.cancelJobs()
                controller.state = ControllerState.ENDED
                controller.listener?.onCompleted()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("VideoPlaybackCtrl", "Player error: ${error.message} (${error.errorCodeName})")
        controller.fail("player_error: ${error.errorCodeName}")
    }

    override fun onRenderedFirstFrame() {
        if (controller.state == ControllerState.PREPARING) {
            val now = System.currentTimeMillis()
            // `stallStartMs` is the starting point for the monitor's duration overrun check.
            controller.stallStartMs = now
            controller.lastPosition = now
            // This stops the 15 s prepare timeout started by recovery.
            controller.prepareJob?.cancel()

            controller.state = ControllerState.PLAYING

            // Extract codec/decoder info from ExoPlayer
            try {
                val format = player.videoFormat
                if (format != null) {
                    // When the format has no codecs string, the MIME type is used, and the decoder
                    // name falls back from label to codecs to MIME type.
                    controller.codec = format.codecs ?: format.sampleMimeType
                    controller.decoder = format.label ?: format.codecs ?: format.sampleMimeType

                    // Detect software decoder from counters
                    try {
                        val counters = player.videoDecoderCounters
                        if (counters != null) {
                            // The decoder name is read from DecoderCounters' `decoderName` field
                            // by reflection. If the field is missing or inaccessible, the catch
                            // keeps the values set above.
                            val field = DecoderCounters::class.java.getDeclaredField("decoderName")
                            field.isAccessible = true
                            val name = field.get(counters) as? String
                            if (!name.isNullOrBlank()) {
                                controller.decoder = name
                                val lower = name.lowercase()
                                // The name is lowercased first, so the prefix test ignores case,
                                // and `c2.android.avc.decoder` gives true.
                                controller.recovering =
                                    lower.startsWith("c2.android") ||
                                    lower.startsWith("omx.google") ||
                                    lower.startsWith("c2.google")
                            }
                        }
                    } catch (_: Exception) {
                        // fall back to label/codecs already set
                    }
                }
            } catch (e: Exception) {
                // A failure reading the format is only logged, and startup still finishes below.
                Log.w("VideoPlaybackCtrl", "Could not extract codec info: ${e.message}")
            }

            Log.i("VideoPlaybackCtrl", "First frame rendered — PLAYING (codec=${controller.codec}, decoder=${controller.decoder})")
            controller.listener?.onFirstFrame()
            controller.snapshotAndRestart()
        }
    }

}
