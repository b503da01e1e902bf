package app.playback

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import android.widget.VideoView
import app.mellatia.native_player.data.model.LayoutPresets
import app.mellatia.native_player.data.model.LayoutZone
import app.mellatia.native_player.data.model.ScreenLayout
import app.supabase.SupabaseApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.jvm.internal.Ref

/**
 * The split-screen manager: polls the screen's layout from the backend (layoutPollLoop) and
 * publishes it on layoutState; inflateSplitZones then plays each zone's items in its own
 * frame, placed by the layout preset's rectangles.
 */
class SplitScreenManager(val api: SupabaseApi) {
    var lastLayoutKey: String? = null
    val currentLayout = MutableStateFlow<ScreenLayout?>(null)
    val layoutState: StateFlow<ScreenLayout?> = currentLayout
    val handler = Handler(Looper.getMainLooper())
    val videoViews = mutableListOf<VideoView>()
    var job: Job? = null

    suspend fun layoutPollLoop(screenId: String) = LayoutPollLoop(this, screenId).run()

    /** Stops every zone: its pending item changes and its videos. */
    fun releaseResources() {
        handler.removeCallbacksAndMessages(null)
        videoViews.forEach { it.stopPlayback() }
        videoViews.clear()
    }

    /** One frame per zone at its preset rectangle (percent of the container), cycling its items. */
    fun inflateSplitZones(zones: List<LayoutZone>, container: FrameLayout, context: Context) {
        val rects = LayoutPresets.INSTANCE.rects(currentLayout.value?.preset ?: "")
        for (zone in zones) {
            val rect = rects.getOrNull(zone.index) ?: continue
            val frame = FrameLayout(context)
            container.addView(frame, FrameLayout.LayoutParams(
                (container.width * rect[2] / 100).toInt(), (container.height * rect[3] / 100).toInt(),
            ).apply {
                leftMargin = (container.width * rect[0] / 100).toInt()
                topMargin = (container.height * rect[1] / 100).toInt()
            })
            if (zone.items.isEmpty()) continue
            val nextRef = Ref.ObjectRef<Runnable?>()
            nextRef.element = ZonePlaybackRunnable(zone.items, Ref.IntRef(), frame, context, this, nextRef)
            handler.post(nextRef.element!!)
        }
    }
}
