package app.playback

import android.media.MediaPlayer
import kotlin.jvm.internal.Ref

/**
 * The video completion listener of a split-screen zone: posts the next-item runnable on completion.
 */
internal class CompletionAdvanceListener(
    private val manager: SplitScreenManager,
    private val nextRef: Ref.ObjectRef<Runnable?>,
) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(mp: MediaPlayer) {
        // Posted to the handler, not run inline. nextRef must be filled by now, or the !! throws.
        manager.handler.post(nextRef.element!!)
    }
}
