package app.playback

import android.widget.ImageView
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal suspend fun itemBinder(
    host: PlaybackEngine,
    startPosition: Double,
    endPosition: Double,
    item: PlaylistItem,
    view: ImageView,
    callback: Slot,
    title: String,
    url: String?,
) {
    // The fetch runs on IO, and the card is rendered on Main because it updates the ImageView.
    val data = withContext(Dispatchers.IO, FetchWeatherJob(startPosition, endPosition, host, null) as suspend CoroutineScope.() -> WeatherData?)
    withContext(Dispatchers.Main, WeatherCardRenderer(host, item, view, callback, title, url, data, null) as suspend CoroutineScope.() -> Unit)
}
