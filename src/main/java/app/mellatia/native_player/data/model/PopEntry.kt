/*
 * Holds one record of a played item as a Gson-mapped data class, with each annotated property read
 * from or written to the snake_case JSON key named in its @SerializedName. It only carries values:
 * timestamps stay strings, durations are Long milliseconds, and no field is checked or computed
 * here.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only itemId, playlistId, startedAt, endedAt, actualDurationMs, durationMs and completed lack
 * defaults, so a Kotlin caller must pass them, and playlistId is nullable yet still required. The
 * status and completed properties have no annotation, so their property names are their JSON keys.
 */
data class PopEntry(
    @SerializedName("item_id")                                          
                                                              val itemId: String,
    @SerializedName("asset_id")                                                          val assetId: String? = null,
    @SerializedName("playlist_id")                                      val playlistId: String?,
    @SerializedName("campaign_id")                                                          val campaignId: String? = null,
    @SerializedName("started_at")                                      val startedAt: String,
    @SerializedName("ended_at")                                      val endedAt: String,
    @SerializedName("planned_duration_ms")                                      val plannedDurationMs: Long? = null,
    @SerializedName("actual_duration_ms")                                      val actualDurationMs: Long,

    @SerializedName("duration_ms")                                          val durationMs: Long,

    @SerializedName("interruption_count")                                          val interruptionCount: Int = 0,
    @SerializedName("stop_cause")                                          val stopCause: String? = null,
    val status: String = "success",
    val completed: Boolean,

    @SerializedName("skip_reason")                                          val skipReason: String? = null,
    @SerializedName("integrity_hash")                                          val integrityHash: String? = null,
    @SerializedName("device_timestamp")                                          val deviceTimestamp: String? = null
)
