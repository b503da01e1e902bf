package app.playback

import android.util.Log
import android.webkit.JavascriptInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** JS→Kotlin bridge for YouTube player events. */
class YouTubeJsBridge(private val engine: PlaybackEngine) {
    /**
     * JavascriptInterface methods are called on a WebView background thread, so the work is moved
     * to Main.
     */
    @JavascriptInterface
    fun onYouTubeEnded() {
        engine.scope.launch(Dispatchers.Main) {
            // Cancels the 30 min safety timer before advancing so it cannot also act on this item.
            engine.youtubeTimeoutJob?.cancel()
            engine.reportItemCompleted(null, true)
            engine.advanceToNext()
        }
    }

    @JavascriptInterface
    fun onYouTubeError(error: String) {
        Log.w("PlaybackEngine", "YouTube JS error: $error")
        // The page reports only an error that its fallback host could not get past: the item
        // fails, and the next one follows instead of the 30 min safety timer.
        engine.scope.launch(Dispatchers.Main) {
            engine.playlist.getOrNull(engine.currentIndex)?.let { engine.reportError(it, "youtube_error:$error") }
        }
    }

    @JavascriptInterface
    fun onYouTubeStarted() {
        Log.i("PlaybackEngine", "YouTube started")
    }
}
