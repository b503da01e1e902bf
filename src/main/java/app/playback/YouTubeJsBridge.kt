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
        Log.w("PlaybackEngine", "YouTube JS error (ignored, timer will advance): $error")
        // Errors do not advance; the timers do.
    }

    @JavascriptInterface
    fun onYouTubeStarted() {
        Log.i("PlaybackEngine", "YouTube started")
    }
}
