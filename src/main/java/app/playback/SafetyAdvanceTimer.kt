package app.playback

import android.util.Log
import androidx.media3.common.C
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Safety timer: polls up to 10 times (every 2s) for Media3's real source duration
 * before starting the advance timer. If the player fails to report a duration, falls back to 5min.
 * Timer = real_duration * 1.5 (min 30s).
 * Only fires if the same item is still PLAYING or STALLED.
 */
class SafetyAdvanceTimer(
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
    private val itemId: String?,
) {
    suspend fun run() {
        val exoDurationMs = run {
            var exo = 0L
            // Up to 10 polls 2 s apart, so the duration search takes at most 20 s before the wait
            // starts.
            for (attempt in 1..10) {
                delay(2000)
                // With no active player, polling stops and the 5 min fallback applies.
                val player = engine.activePlayer() ?: break
                val duration = player.duration
                // Media3 reports C.TIME_UNSET while the duration is still unknown.
                if (duration > 0 && duration != C.TIME_UNSET) {
                    exo = duration
                    break
                }
            }
            exo
        }
        val baseMs = if (exoDurationMs > 0) exoDurationMs else run {
            Log.w("PlaybackEngine", "Safety timer: could not get real duration for ${item.name}, using 5min fallback")
            300_000L
        }
        // Example: a 60 s clip waits 90 s; a 10 s clip gets 15 s, raised to 30 s; the fallback
        // waits 450 s.
        val timeoutMs = (baseMs * 1.5).toLong().coerceAtLeast(30_000L)
        Log.d("PlaybackEngine", "Safety timer: ${item.name} — wait ${timeoutMs}ms (exoDuration=${exoDurationMs}ms)")
        delay(timeoutMs)
        val currentCheck = engine.playlist.getOrNull(engine.currentIndex)
        // Compares against itemId, not item.id; STALLED counts too, so a frozen item is still
        // pushed on.
        if (currentCheck?.id == itemId && (engine.state.value == PlaybackState.PLAYING || engine.state.value == PlaybackState.STALLED)) {
            Log.w("PlaybackEngine", "⚠ SAFETY TIMER: ${item.name} — forcing advance after ${timeoutMs}ms")
            engine.reportItemCompleted("safety_timer", false)
            // Only stopping the stuck player and advancing are switched to Main; reportItemCompleted
            // above runs on the calling dispatcher.
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Main, StopPlaybackAction(engine, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
