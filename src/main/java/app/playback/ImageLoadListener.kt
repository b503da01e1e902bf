package app.playback

import android.util.Log
import android.widget.ImageView
import app.mellatia.native_player.data.model.PlaylistItem
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import java.io.File
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref

/**
 * The Coil [ImageRequest.Listener] for the fresh-download image load. On success it cancels
 * [timeoutJob], marks [done], shows the item and starts playback UI; on error it cancels
 * [timeoutJob] and falls back to [PlaybackEngine.showImage] on the local file.
 */
internal class ImageLoadListener(
    private val timeoutJob: Job,
    private val item: PlaylistItem,
    private val engine: PlaybackEngine,
    private val file: File?,
    private val imageView: ImageView,
    private val slot: Slot,
    private val done: Ref.BooleanRef,
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) = Unit

    override fun onCancel(request: ImageRequest) = Unit

    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        // timeoutJob is cancelled and done is set, so anything checking done sees the load as
        // finished.
        timeoutJob.cancel()
        done.element = true
        val isVideo = engine.currentItemIsVideo()
        engine.performTransition(slot, animateIn = false, skipAnimation = isVideo)
        engine.setState(PlaybackState.PLAYING)
        // Item's own duration, else the default image duration.
        val imageDurationMs = if (item.durationMs > 0) item.durationMs else engine.settings.imageDefaultDurationMs
        // Example: durationMs 0 uses settings.imageDefaultDurationMs, while 8000 polls with 8000.
        engine.startPositionPolling(imageDurationMs)
        engine.listener?.onItemStarted(item, engine.currentIndex)
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        // Only timeoutJob is cancelled here, and done stays false.
        timeoutJob.cancel()
        Log.e("PlaybackEngine", "Coil failed: ${item.name}: ${result.throwable.message}")
        engine.showImage(item, file, imageView, slot)
    }
}
