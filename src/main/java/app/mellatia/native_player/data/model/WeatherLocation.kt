/*
 * Weather location data; Gson reads the JSON key city_name into cityName.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so any of them may be absent.
 */
data class WeatherLocation(
    @SerializedName("city_name") val cityName: String?,
    val latitude: Double?,
    val longitude: Double?,
    val country: String?,
)
