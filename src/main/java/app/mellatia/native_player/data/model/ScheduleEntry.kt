/*
 * Describes one scheduled slot that ties a playlist to start and end times, mapped from snake_case
 * JSON keys.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class ScheduleEntry(
    val id: String,
    @SerializedName("playlist_id") val playlistId: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    val recurrence: String?,
    @SerializedName("is_recurring") val isRecurring: Boolean,
    val title: String,
    val priority: Int,
    @SerializedName("playlist_name") val playlistName: String? = null,
    @SerializedName("playlist_items") val playlistItems: List<PlaylistItem>? = null
)
