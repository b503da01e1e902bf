/*
 * Shows one zone's items in rotation, one item per run: it picks the item at the wrapped index,
 * clears the container, and adds either a muted VideoView or a Coil-loaded ImageView. Videos
 * advance when their completion listener posts nextRef on the manager's handler, or 2 s after an
 * error; images post nextRef after their clamped duration. nextRef must hold a runnable before run
 * is called, since every advance path dereferences it with !!.
 */
package app.playback

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import app.mellatia.native_player.data.model.LayoutZoneItem
import coil.Coil
import coil.request.ImageRequest
import kotlin.jvm.internal.Ref

/**
 * The item-advance runnable of a split-screen zone: picks the next item, plays its video/image via
 * the injected [container]/[context]/[manager], and re-posts [nextRef] to advance.
 * [nextRef] is filled in by the caller with this same runnable after construction; [handler] is
 * reached through [manager].
 */
internal class ZonePlaybackRunnable(
    private val items: List<LayoutZoneItem>,
    private val indexRef: Ref.IntRef,
    private val container: FrameLayout,
    private val context: Context,
    private val manager: SplitScreenManager,
    private val nextRef: Ref.ObjectRef<Runnable?>,
) : Runnable {
    override fun run() {
        // items must be non-empty, because the modulo by zero size throws outside the try.
        // Example: with 3 items and index 4, item 1 plays and the index becomes 5.
        val item = items[indexRef.element % items.size]
        indexRef.element++
        container.removeAllViews()

        try {
            if (item.type.equals("video", ignoreCase = true)) {
                val vv = VideoView(context).also {
                    it.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    )
                }
                container.addView(vv)
                manager.videoViews.add(vv)

                // Audio is muted and playback starts only if the player is not already playing.
                vv.setOnPreparedListener { mp ->
                    if (mp.isPlaying.not()) {
                        mp.setVolume(0f, 0f)
                        mp.start()
                    }
                }
                vv.setOnCompletionListener(CompletionAdvanceListener(manager, nextRef))
                vv.setOnErrorListener(ErrorAdvanceListener(manager, nextRef))
                vv.setVideoPath(item.url)
            } else {
                val iv = ImageView(context).also {
                    it.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                    )
                    it.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                container.addView(iv)

                Coil.imageLoader(iv.context).enqueue(
                    ImageRequest.Builder(iv.context)
                        .data(item.url)
                        .target(iv)
                        .allowHardware(false)
                        .build(),
                )

                // Clamps to 1–300 s. Example: 0 becomes 1000 ms and 600000 becomes 300000 ms.
                val durationMs = item.durationMs.coerceIn(1_000L, 300_000L)
                manager.handler.postDelayed(nextRef.element!!, durationMs)
            }
        } catch (e: Throwable) {
            // A failing item is retried via nextRef after 3 s, so the rotation keeps going.
            Log.w("SplitScreenManager", "Zone item failed (${item.url}): ${e.message}")
            manager.handler.postDelayed(nextRef.element!!, 3_000)
        }
    }
}
