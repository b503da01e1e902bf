package app.mellatia.native_player.data.model

/**
 * Every field has a default, so a bare zone is index 0 with no items.
 */
data class LayoutZone(
    val index: Int = 0,
    val items: List<LayoutZoneItem> = emptyList()
)
