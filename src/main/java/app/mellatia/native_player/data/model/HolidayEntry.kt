/*
 * One calendar holiday mapped from snake_case JSON; omitted arguments give a full-day entry with
 * null start and end times.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class HolidayEntry(
    val date: String,
    val name: String,
    @SerializedName("is_full_day")
    val isFullDay: Boolean = true,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null
)
