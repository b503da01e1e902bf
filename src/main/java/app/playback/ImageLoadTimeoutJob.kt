package app.playback

import android.util.Log
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * The image-load timeout: after 10s, if the load hasn't finished, report an error.
 */
internal class ImageLoadTimeoutJob(
    private val finished: Ref.BooleanRef,
    private val item: PlaylistItem,
    private val engine: PlaybackEngine,
) {
    suspend fun run() {
        delay(10_000)
        // Reports only if nothing set the flag within 10s. Cancelling the job also suppresses the
        // report.
        if (!finished.element) {
            Log.w("PlaybackEngine", "Image load timeout: ${item.name}")
            engine.reportError(item, "image_load_timeout")
        }
    }
}
