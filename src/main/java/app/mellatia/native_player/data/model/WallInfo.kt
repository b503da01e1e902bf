package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/** Video wall info: the wall's layout and this screen's position in it. */
data class WallInfo(
    @SerializedName("wall_id") val wallId: String,
    @SerializedName("wall_name") val wallName: String?,
    val columns: Int,
    val rows: Int,
    @SerializedName("position_x") val positionX: Int,
    @SerializedName("position_y") val positionY: Int,
    @SerializedName("playlist_id") val playlistId: String?,
)
