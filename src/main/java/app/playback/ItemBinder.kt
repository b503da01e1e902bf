package app.playback

import android.widget.ImageView
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun itemBinder(
    host: PlaybackEngine,
    startPosition: Double,
    endPosition: Double,
    item: PlaylistItem,
    view: ImageView,
    callback: ImageFallbackCallback,
    title: String,
    url: String,
) {
    // The fetch runs on IO, and the card is rendered on Main because it updates the ImageView.
    val data = withContext(Dispatchers.IO) {
        fetchWeatherJob(startPosition, endPosition, host)
    }
    withContext(Dispatchers.Main) {
        weatherCardRenderer(host, item, view, callback, title, url, data)
    }
}
