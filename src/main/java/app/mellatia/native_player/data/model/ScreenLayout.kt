/*
 * Names a layout preset and its zones, with an empty zone list by default.
 */
package app.mellatia.native_player.data.model

data class ScreenLayout(
    val id: String,
    val name: String?,
    val preset: String,
    val zones: List<LayoutZone> = emptyList(),
)
