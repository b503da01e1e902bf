package app.mellatia.native_player.data.model

/**
 * Without a no-arg constructor, Gson can leave absent keys null despite non-null types.
 */
data class PlayerManifest(
    val version: String,
    val screen: ScreenInfo,
    val playlist: PlaylistInfo?,
    val schedule: List<ScheduleEntry>,
    val commands: List<DeviceCommand>,
    val config: PlayerConfig,
)
