/*
 * Describes a playlist by id, name and update time, with its ordered items.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class PlaylistInfo(
    val id: String,
    val name: String,
    @SerializedName("updated_at") val updatedAt: String,
    val items: List<PlaylistItem>,
)
