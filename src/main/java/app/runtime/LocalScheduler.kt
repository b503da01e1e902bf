/*
 * Picks which playlist should play now from the schedule entries and publishes the result through
 * state flows. Each refreshSchedule call parses every entry's start and end, keeps the entries
 * that cover the current moment, and publishes the highest-priority one. An entry covers the
 * moment if it lies inside its absolute range, or, for recurring entries, if the weekday and time
 * of day match. When no entry matches, defaultPlaylistId is published instead. The scope must be
 * set for the activation step to run.
 */
package app.runtime

import android.content.Context
import android.util.Log
import app.mellatia.native_player.data.model.ResolvedSchedule
import app.mellatia.native_player.data.model.ScheduleEntry
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * LocalScheduler — evaluates the schedule entries against the current time inside
 * the app. When schedules valid for the current moment are found, the one with the
 * highest priority becomes active and its playlist is published.
 *
 * It matches schedules using timestamp parsing for ranges and recurring modes
 * (daily, weekdays, weekends, specific weekdays, comma-separated lists).
 */
class LocalScheduler(
    context: Context,
    internal val telemetry: Telemetry
) {
    /**
     * Read again on every refresh, so a new list takes effect only at the next refreshSchedule
     * call.
     */
    var schedules: List<ScheduleEntry> = emptyList()

    private val activeSchedule = MutableStateFlow<ResolvedSchedule?>(null)
    val activeScheduleFlow = activeSchedule
    private val _activePlaylistId = MutableStateFlow<String?>(null)
    val activePlaylistIdFlow = _activePlaylistId

    /** Entries whose start still lies ahead, as of the last refresh. */
    val pendingCount = MutableStateFlow(0)

    /**
     * Published when no entry is valid; when it is null, the published playlist becomes null.
     */
    var defaultPlaylistId: String? = null

    var job: Job? = null
    /**
     * When null, the activation launch on a schedule change is skipped.
     */
    var scope: CoroutineScope? = null

    /**
     * Formats are tried in order and the first one that parses wins; the last has no zone, so it
     * is read in the device's default time zone.
     */
    private val timestampFormats = listOf(
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US),
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        },
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        },
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    )

    /**
     * Case-insensitive; an unknown single token gives false, while a comma list is split, trimmed
     * and matched token by token, so "sat, Sun" is true on a Sunday.
     */
    private fun matchesDay(dayStr: String, cal: Calendar): Boolean {
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        return when (dayStr.lowercase()) {
            "daily" -> true
            "weekdays" -> dayOfWeek in Calendar.MONDAY..Calendar.FRIDAY
            "weekends" -> dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY
            "monday" -> dayOfWeek == Calendar.MONDAY
            "tuesday" -> dayOfWeek == Calendar.TUESDAY
            "wednesday" -> dayOfWeek == Calendar.WEDNESDAY
            "thursday" -> dayOfWeek == Calendar.THURSDAY
            "friday" -> dayOfWeek == Calendar.FRIDAY
            "saturday" -> dayOfWeek == Calendar.SATURDAY
            "sunday" -> dayOfWeek == Calendar.SUNDAY
            else -> dayStr.contains(",") &&
                dayStr.lowercase().split(",").map { it.trim() }.any { matchesDay(it, cal) }
        }
    }

    /**
     * Returns null and logs a warning when no format accepts the string.
     */
    private fun parseTimestamp(ts: String): Calendar? {
        for (format in timestampFormats) {
            try {
                val date = format.parse(ts)
                if (date != null) {
                    val cal = Calendar.getInstance()
                    cal.time = date
                    return cal
                }
            } catch (e: Exception) {
                // Continue to try other formats
            }
        }
        Log.w("LocalScheduler", "Failed to parse timestamp: $ts")
        return null
    }

    /** Determines the highest-priority schedule valid right now and publishes its playlist */
    fun refreshSchedule() {
        val nowCal = Calendar.getInstance()
        // Entries whose start cannot be parsed are not counted as pending.
        pendingCount.value = schedules.count { s -> parseTimestamp(s.startTime)?.after(nowCal) == true }

        val validSchedules = schedules.filter { s ->
            try {
                val startCal = parseTimestamp(s.startTime) ?: return@filter false
                val endCal = parseTimestamp(s.endTime) ?: return@filter false
                val recArr = s.recurrence

                // Outside the absolute range, only a recurring entry can still match, by its
                // weekday and by time of day.
                if (nowCal.before(startCal) || nowCal.after(endCal)) {
                    if (!s.isRecurring || recArr == null) return@filter false
                    if (!matchesDay(recArr, nowCal)) return@filter false

                    // Minutes since midnight, e.g. 08:30 gives 510.
                    val current = nowCal.get(Calendar.HOUR_OF_DAY) * 60 + nowCal.get(Calendar.MINUTE)
                    val start = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE)
                    val end = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE)

                    // Both ends are inclusive. With start 22:00 (1320) and end 02:00 (120), 01:00
                    // (60) passes and 10:00 (600) is rejected. Equal start and end take the else
                    // branch and cover the whole day.
                    if (end > start) {
                        if (current !in start..end) return@filter false
                    } else {
                        // Window spans midnight: only the gap between end and start is outside
                        if (current > end && current < start) return@filter false
                    }
                } else {
                    // Inside the absolute range, a recurring entry still needs today to match its
                    // days.
                    if (s.isRecurring && recArr != null && !matchesDay(recArr, nowCal)) return@filter false
                }
                true
            } catch (e: Exception) {
                // An error drops only this entry; the others are still evaluated.
                Log.e("LocalScheduler", "Failed to evaluate schedule entry ${s.id}", e)
                false
            }
        }

        if (validSchedules.isEmpty()) {
            if (activeSchedule.value != null) {
                Log.i("LocalScheduler", "No active schedule, reverting to default playlist")
                activeSchedule.value = null
            } else if (_activePlaylistId.value == defaultPlaylistId) {
                return
            }
            _activePlaylistId.value = defaultPlaylistId
            return
        }

        // The list is not empty here, so the result is non-null; among equal priorities the first
        // entry wins.
        val highest = validSchedules.maxByOrNull { it.priority }
        // Values are republished only when the winning id changes, so an edited entry with the
        // same id keeps its old playlist until another entry wins.
        if (activeSchedule.value?.scheduleId != highest!!.id) {
            Log.i(
                "LocalScheduler",
                "Schedule activated: '${highest.title}' (priority ${highest.priority})"
            )
            activeSchedule.value = ResolvedSchedule(
                playlistId = highest.playlistId,
                scheduleId = highest.id,
                priority = highest.priority,
                title = highest.title
            )
            _activePlaylistId.value = highest.playlistId
            scope?.launch(Dispatchers.IO) { scheduleActivation(this@LocalScheduler, highest) }
        }
    }

}
