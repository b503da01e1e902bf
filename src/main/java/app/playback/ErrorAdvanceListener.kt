package app.playback

import android.media.MediaPlayer
import kotlin.jvm.internal.Ref

/**
 * The video error listener of a split-screen zone: posts the next-item runnable after a 2s delay on
 * error.
 */
internal class ErrorAdvanceListener(
    private val manager: SplitScreenManager,
    private val nextRef: Ref.ObjectRef<Runnable?>,
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        // nextRef must be filled by now, or the !! throws.
        manager.handler.postDelayed(nextRef.element!!, 2_000)
        // True marks the error handled, so VideoView skips its error dialog and the completion
        // callback.
        return true
    }
}
