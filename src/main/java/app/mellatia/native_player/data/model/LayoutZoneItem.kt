/*
 * One media item in a layout zone; durationMs defaults to 10000, that is 10 seconds, and name to
 * null.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class LayoutZoneItem(
    @SerializedName("media_id")
    val mediaId: String,
    val type: String,
    val url: String,
    val name: String? = null,
    @SerializedName("duration_ms")
    val durationMs: Long = 10000L
)
