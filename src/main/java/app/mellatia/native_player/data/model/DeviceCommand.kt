/*
 * Holds one device command as Gson parses it, with the JSON keys created_at and expires_at mapped
 * to camelCase fields.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Both timestamps stay raw strings; payload and expiresAt may be null.
 */
data class DeviceCommand(
    val id: String,
    val type: String,
    val payload: Map<String, Any>?,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("expires_at") val expiresAt: String?
)
