/*
 * Describes one playlist entry mapped from snake_case JSON; the duration is in milliseconds, and
 * only the checksum may be null.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistItem(
    val id: String,
    @SerializedName("asset_id") val assetId: String,
    val type: String,
    val url: String,
    @SerializedName("file_size") val fileSize: Long,
    val checksum: String?,
    @SerializedName("duration_ms") val durationMs: Long,
    val position: Int,
    val name: String,
)
