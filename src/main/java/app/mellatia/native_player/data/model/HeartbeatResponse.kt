/*
 * Heartbeat reply parsed by Gson; apart from success, every field is nullable, so absent keys stay
 * null.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class HeartbeatResponse(
    val success: Boolean,
    @SerializedName("server_time")
    val serverTime: String?,
    @SerializedName("has_pending_commands")
    val hasPendingCommands: Boolean?,
    val error: String?
)
