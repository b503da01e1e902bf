/*
 * Incident record for Gson, whose time field is read and written under the JSON key timestamp_ms.
 */
package app.mellatia.native_player.service

import com.google.gson.annotations.SerializedName

data class IncidentSummary(
    val type: String,
    val severity: String,
    val message: String,
    @SerializedName("timestamp_ms") val timestampMs: Long
)
