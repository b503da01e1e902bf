package app.playback

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import app.mellatia.native_player.data.model.PlaylistItem
import kotlin.jvm.internal.Ref

/**
 * Shows [bitmap] in [view] and recycles the previously shown bitmap. With [rotation] 0 it shows the
 * item and starts playback UI right away; otherwise it fades the view in.
 */
internal class ImageRevealJob(
    private val view: ImageView,
    private val bitmap: Bitmap,
    private val currentBitmap: Ref.ObjectRef<Bitmap?>,
    private val rotation: Int,
    private val engine: PlaybackEngine,
    private val slot: Slot,
    private val item: PlaylistItem,
) {
    /** Returns the unit from the final expression (`onItemStarted` result, or `null` when listener is absent). */
    fun run(): Unit? {
        // Hidden while the bitmap is swapped. The rotation 0 branch doesn't set the view visible
        // itself.
        view.visibility = View.INVISIBLE
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        view.setImageBitmap(bitmap)
        // The old bitmap is recycled only after the view holds the new one, so the view never
        // keeps a recycled bitmap.
        currentBitmap.element?.recycle()
        currentBitmap.element = bitmap

        return if (rotation == 0) {
            val isVideo = engine.currentItemIsVideo()
            engine.performTransition(slot, animateIn = false, skipAnimation = isVideo)
            engine.setState(PlaybackState.PLAYING)
            engine.listener?.onItemStarted(item, engine.currentIndex)
        } else {
            // Fades in from transparent over 300 ms. This branch doesn't call performTransition or set
            // PLAYING.
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(300).start()
        }
    }
}
