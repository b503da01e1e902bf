package app.playback

import android.util.Log
import kotlinx.coroutines.delay

/** After 30s, if in ERROR state and items exist, reset retry/streak/index/busy and restart playback. */
internal class ErrorRetryJob(private val engine: PlaybackEngine) {
    suspend fun run() {
        delay(30_000)
        // Rechecked after the wait: if the state left ERROR or the items emptied, nothing
        // restarts.
        if (engine.state.value == PlaybackState.ERROR && engine.playlist.isNotEmpty()) {
            Log.i("PlaybackEngine", "Retrying after error state")
            engine.setState(PlaybackState.RECOVERING)
            engine.retryCount = 0
            engine.consecutiveErrors = 0
            // Restarts from the first item with a fresh retry count.
            engine.currentIndex = 0
            engine.transitioning.set(false)
            engine.playCurrent(0L)
        }
    }
}
