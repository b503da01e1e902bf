/*
 * Describes one screen as decoded by Gson, mapping the two snake_case weather keys onto
 * properties; resolution and weather location may be null.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class ScreenInfo(
    val id: String,
    val name: String,
    val code: String,
    val orientation: String,
    val resolution: String?,
    val language: String,
    @SerializedName("weather_enabled") val weatherEnabled: Boolean,
    @SerializedName("weather_location") val weatherLocation: WeatherLocation?,
)
