/*
 * A device log record; its timestamp is a string serialized under device_timestamp, and context
 * holds free-form values.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

data class LogEntry(
    val level: String,
    val message: String,
    val code: String? = null,
    @SerializedName("device_timestamp")
    val deviceTimestamp: String,
    val context: Map<String, Any>? = null
)
