/*
 * Fetches weather data on the IO dispatcher, then renders the card on the main dispatcher with
 * that result, which may be null.
 */
package app.playback

import android.widget.ImageView
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal suspend fun loadWeatherCard(
    host: PlaybackEngine,
    latitude: Double,
    longitude: Double,
    item: PlaylistItem,
    view: ImageView,
    slot: Slot,
    title: String,
    subtitle: String?,
) {
    // The job objects are cast to suspend block types so `withContext` can run them. Rendering
    // starts only after the fetch returns.
    val data = withContext(Dispatchers.IO, FetchWeatherJob(latitude, longitude, host, null) as suspend CoroutineScope.() -> WeatherData?)
    withContext(Dispatchers.Main, WeatherCardRenderer(host, item, view, slot, title, subtitle, data, null) as suspend CoroutineScope.() -> Unit)
}
