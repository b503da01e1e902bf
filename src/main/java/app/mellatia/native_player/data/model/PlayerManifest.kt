package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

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
    /** Rules and settings for the ScheduleEngine; null when the backend sends none. */
    @SerializedName("schedule_rules") val scheduleRules: List<ScheduleRule>? = null,
    @SerializedName("schedule_config") val scheduleConfig: ScheduleEngineConfig? = null,
)
