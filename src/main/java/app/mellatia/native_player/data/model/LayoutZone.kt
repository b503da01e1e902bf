package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a bare zone is index 0 with no items, drawn in stacking order 0.
 */
data class LayoutZone(
    val index: Int = 0,
    val items: List<LayoutZoneItem> = emptyList(),
    @SerializedName("z_order") val zOrder: Int = 0
)
