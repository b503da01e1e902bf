/*
 * Carries one playback schedule rule decoded by Gson, with snake_case JSON keys mapped onto
 * properties by SerializedName. The nullable list and string fields are null when their keys are
 * absent, and the stored enabled value stays private behind a getter.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Times, dates, recurrence pattern and timezone are kept as raw strings, so this class does no
 * parsing or validation of them.
 */
data class ScheduleRule(
    val id: String,
    val name: String,
    val type: ScheduleRuleType,
    val priority: Int = 0,
    @SerializedName("playlist_id") val playlistId: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("days_of_week") val daysOfWeek: List<Int>? = null,
    @SerializedName("is_recurring") val isRecurring: Boolean = false,
    @SerializedName("recurrence_pattern") val recurrencePattern: String? = null,
    @SerializedName("exception_dates") val exceptionDates: List<String>? = null,
    @SerializedName("active_from") val activeFrom: String? = null,
    @SerializedName("active_until") val activeUntil: String? = null,
    val conditions: List<ScheduleCondition>? = null,
    @SerializedName("device_tags") val deviceTags: List<String>? = null,
    @SerializedName("non_interruptible") val nonInterruptible: Boolean = false,
    val timezone: String? = null,
    @SerializedName("enabled") private val enabledOrNull: Boolean? = true,
) {
    /** Gson skips the constructor's defaults, so a rule whose JSON omits enabled is enabled here. */
    val enabled: Boolean get() = enabledOrNull ?: true
}
