/*
 * Holds schedule-engine settings read from snake_case JSON keys; every parameter has a default, so
 * Kotlin also provides a no-argument constructor.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class ScheduleEngineConfig(
    @SerializedName("tick_interval_ms") val tickIntervalMs: Long = 15_000L,
    @SerializedName("device_timezone") val deviceTimezone: String? = null,
    @SerializedName("device_tags") val deviceTags: List<String> = emptyList(),
    @SerializedName("holiday_calendar") val holidayCalendar: HolidayCalendar? = null,
    @SerializedName("maintenance_playlist_id") val maintenancePlaylistId: String? = null,
    @SerializedName("fallback_playlist_id") val fallbackPlaylistId: String? = null
)
