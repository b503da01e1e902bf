/*
 * Picks the playlist the player should show by filtering schedule rules by device conditions and
 * the current time. The remaining rules are ranked by a type offset plus their priority, and the
 * winner is published through the StateFlows. start() re-publishes the state persisted before a
 * restart, then launches a loop that waits tickIntervalMs, calls reevaluate() and then
 * checkHealth(). A hold flag and a non-interruptible deadline stored in SharedPreferences can stop
 * an evaluation from switching. Each switch persists the rule id, playlist and type so that
 * restoreAfterReboot() can bring them back, and launches ScheduleTransitionLog on scope, or on
 * GlobalScope if start() has not yet run.
 */
package app.runtime

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.mellatia.native_player.data.model.ConditionType
import app.mellatia.native_player.data.model.ResolvedScheduleV2
import app.mellatia.native_player.data.model.ScheduleEngineConfig
import app.mellatia.native_player.data.model.ScheduleRule
import app.mellatia.native_player.data.model.ScheduleRuleType
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * ScheduleEngine
 *
 * Drives the player through time-based schedule rules.
 * Evaluates rules in RANK-DESC order and picks the single highest-ranked
 * active rule.  Runs on a configurable schedule tick.
 */
class ScheduleEngine(
    private val context: Context,
    internal val telemetry: Telemetry,
) {
    /** The manifest's schedule rules and engine settings; the next evaluation uses them. */
    var rules: List<ScheduleRule> = emptyList()
    /**
     * Supplies fallbackPlaylistId, deviceTags, deviceTimezone, holidayCalendar and tickIntervalMs;
     * the tick loop reads tickIntervalMs on each iteration, so a new value applies from the next
     * wait.
     */
    var config = ScheduleEngineConfig()

    /**
     * Null before any restore or evaluation, and after an evaluation where no rule wins and config
     * has no fallbackPlaylistId.
     */
    private val _activeSchedule = MutableStateFlow<ResolvedScheduleV2?>(null)
    val activeSchedule: StateFlow<ResolvedScheduleV2?> = _activeSchedule

    /**
     * Tracks the playlistId of the active schedule; the fallback branch compares against it to
     * decide whether to switch, and checkHealth treats null as nothing scheduled.
     */
    private val _activePlaylistId = MutableStateFlow<String?>(null)
    val activePlaylistId: StateFlow<String?> = _activePlaylistId

    /**
     * True only when the winning rule's type is MAINTENANCE; the fallback branch clears it.
     */
    private val _maintenanceActive = MutableStateFlow(false)
    val maintenanceActive: StateFlow<Boolean> = _maintenanceActive

    /**
     * While true, reevaluate leaves the schedule untouched until the active schedule's expiresAt
     * has passed; a schedule with null expiresAt is never released by reevaluate.
     */
    private val _holdActive = MutableStateFlow(false)
    val holdActive: StateFlow<Boolean> = _holdActive

    /**
     * Checked on every tick. CRITICAL when rules are loaded but none and no fallback is active,
     * so nothing is scheduled; DEGRADED while the fallback plays.
     */
    private val _health = MutableStateFlow(ScheduleHealth(HealthStatus.HEALTHY, emptyList()))
    val health: StateFlow<ScheduleHealth> = _health

    /** "CACHE_NEAR_FULL" below 10 % free storage, "CACHE_CRITICAL" below 5 %, else null. */
    private val _alerts = MutableStateFlow<String?>(null)
    val alerts: StateFlow<String?> = _alerts

    /**
     * Lazy, so the preferences file is first opened by restoreAfterReboot inside start(), or by
     * the first reevaluate.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("schedule_engine", Context.MODE_PRIVATE)
    }

    /**
     * Set by start(); until then, the launches in reevaluate and switchToPlaylist fall back to
     * GlobalScope.
     */
    var scope: CoroutineScope? = null
    /**
     * start() cancels any previous job before launching a new one, so repeated start() calls leave
     * a single tick loop.
     */
    var tickJob: Job? = null

    /**
     * Full rule re-evaluation.
     */
    fun reevaluate() {
        // On expiry the hold is cleared first, so the nested reevaluate() call gets past this
        // check and runs a full evaluation; EmergencyClearTask is then launched on IO.
        if (_holdActive.value) {
            val current = _activeSchedule.value
            if (current?.expiresAt != null && System.currentTimeMillis() > current.expiresAt) {
                _holdActive.value = false
                reevaluate()
                (scope ?: kotlinx.coroutines.GlobalScope).launch(Dispatchers.IO) {
                    EmergencyClearTask(this@ScheduleEngine).execute()
                }
            }
            // Returns in both cases, so the evaluation below never runs twice in one call after
            // the nested call.
            return
        }

        val prefs = prefs
        // 0 means no non-interruptible deadline is stored.
        val nonInterruptibleUntil = prefs.getLong("non_interruptible_until", 0L)
        // A running deadline blocks evaluation only while the current schedule is itself
        // non-interruptible; otherwise evaluation proceeds as normal.
        if (nonInterruptibleUntil > 0 && System.currentTimeMillis() < nonInterruptibleUntil) {
            val current = _activeSchedule.value
            if (current?.nonInterruptible == true) return
        } else if (nonInterruptibleUntil > 0) {
            // A deadline that has passed is removed, so later ticks skip both branches.
            prefs.edit().remove("non_interruptible_until").apply()
        }

        // Only the instant of now is used: isRuleActive and the end-time computation copy it into
        // zone-specific calendars.
        val now = Calendar.getInstance()
        // TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad
        // deviceTimezone gives GMT rather than the default zone.
        val deviceTz = config.deviceTimezone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()

        // 1. Filter by visibility conditions (device tags, etc.)
        val displayedRules = rules.filter { rule ->
            val conditions = rule.conditions ?: return@filter true
            // A rule is shown only if every condition passes; a null conditions list passes
            // earlier, and an empty list also passes because all() is true on empty input.
            conditions.all { cond ->
                when (cond.type) {
                    // "eq" and "neq" test exact membership in deviceTags, and "contains" tests for
                    // a substring of any tag; any other operator hides the rule.
                    ConditionType.DEVICE_TAG -> {
                        val deviceTags = config.deviceTags
                        when (cond.operator) {
                            "eq" -> cond.value in deviceTags
                            "neq" -> cond.value !in deviceTags
                            "contains" -> deviceTags.any { it.contains(cond.value) }
                            else -> false
                        }
                    }
                    // Compared against Build.MODEL ignoring case; there is no "neq" here, so that
                    // operator hides the rule.
                    ConditionType.DEVICE_TYPE -> {
                        val model = android.os.Build.MODEL
                        when (cond.operator) {
                            "eq" -> model.equals(cond.value, ignoreCase = true)
                            "contains" -> model.contains(cond.value, ignoreCase = true)
                            else -> false
                        }
                    }
                    else -> true // other condition types are not evaluated here
                }
            }
        }

        // 2. Filter to active rules by time
        val active = displayedRules.filter { isRuleActive(it, now, deviceTz) }

        // 3. Sort by rank descending (higher = wins), then priority
        val winner = active.sortedWith(
            compareByDescending<ScheduleRule> { rankOf(it) }
                .thenByDescending { it.priority },
        ).firstOrNull()

        // 4. Switch if different
        if (winner == null) {
            // No active rules -> fallback playlist
            val fallbackId = config.fallbackPlaylistId
            // Compares playlist ids, so if the fallback is already showing, nothing is
            // re-published or persisted.
            if (_activePlaylistId.value != fallbackId) {
                // With no fallback id the schedule becomes null, and persistActiveRule then writes
                // nothing, so the last persisted rule stays stored.
                _activeSchedule.value = if (fallbackId != null) {
                    ResolvedScheduleV2(
                        playlistId = fallbackId,
                        ruleId = "fallback",
                        ruleName = "Default Fallback",
                        ruleType = ScheduleRuleType.FALLBACK,
                        priority = -1,
                        nonInterruptible = false,
                    )
                } else null
                _activePlaylistId.value = fallbackId
                _maintenanceActive.value = false
                persistActiveRule()
                switchToPlaylist("fallback", fallbackId)
            }
            return
        }

        // Switches only when the winning rule id changes; if the same rule still wins, its
        // expiresAt and the stored deadline are not recomputed.
        val currentRuleId = _activeSchedule.value?.ruleId
        if (currentRuleId != winner.id) {
            // The epoch millis at which the winner stops being active; any parse failure yields
            // null, so no deadline is stored.
            val winnerActiveUntil = try {
                when (winner.type) {
                    ScheduleRuleType.CAMPAIGN, ScheduleRuleType.ONE_SHOT -> {
                        // endTime may be ISO format "yyyy-MM-dd'T'HH:mm:ss" — parse it
                        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
                        fmt.timeZone = deviceTz
                        // Parsed in the device zone; SimpleDateFormat.parse throws on malformed
                        // text, which the outer catch turns into null.
                        fmt.parse(winner.endTime)?.time
                    }
                    ScheduleRuleType.DAYPART, ScheduleRuleType.WEEKLY -> {
                        // Finds the next occurrence of the HH:mm end. Example: now 22:00 and end
                        // "02:00": today's 02:00 is before now, so the result is tomorrow at
                        // 02:00.
                        val endMinutes = parseMinutes(winner.endTime)
                        if (endMinutes == null) null else {
                            val endCal = Calendar.getInstance(deviceTz)
                            // Copying the instant into a device-zone calendar makes the
                            // HOUR_OF_DAY and MINUTE fields set below device-local time.
                            endCal.timeInMillis = now.timeInMillis
                            endCal.set(Calendar.HOUR_OF_DAY, endMinutes / 60)
                            endCal.set(Calendar.MINUTE, endMinutes % 60)
                            endCal.set(Calendar.SECOND, 0)
                            // If end already passed today, set to tomorrow
                            if (endCal.before(now)) endCal.add(Calendar.DAY_OF_YEAR, 1)
                            endCal.timeInMillis
                        }
                    }
                    else -> null
                }
            } catch (_: Exception) { null }
            // A non-interruptible rule with an end holds the schedule until then (checked above).
            if (winner.nonInterruptible && winnerActiveUntil != null) {
                // Stored only when the rule is non-interruptible and an end could be computed; the
                // deadline check near the top of reevaluate reads this key.
                prefs.edit().putLong("non_interruptible_until", winnerActiveUntil).apply()
            }

            // expiresAt is the value the hold check compares against the current time.
            _activeSchedule.value = ResolvedScheduleV2(
                playlistId = winner.playlistId,
                ruleId = winner.id,
                ruleName = winner.name,
                ruleType = winner.type,
                priority = winner.priority,
                nonInterruptible = winner.nonInterruptible,
                expiresAt = winnerActiveUntil,
            )
            _activePlaylistId.value = winner.playlistId
            _maintenanceActive.value = winner.type == ScheduleRuleType.MAINTENANCE
            persistActiveRule()
            // Logs and records the transition under the rule's name.
            switchToPlaylist(winner.name, winner.playlistId)
        }
    }

    /**
     * Does nothing when the schedule is null; apply() writes to disk asynchronously.
     */
    private fun persistActiveRule() {
        _activeSchedule.value?.let { s ->
            prefs.edit()
                .putString("last_active_rule_id", s.ruleId)
                .putString("last_active_playlist_id", s.playlistId)
                .putString("last_active_rule_type", s.ruleType.name)
                .apply()
        }
    }

    /**
     * Restore active schedule from persisted state after process/device restart.
     */
    fun restoreAfterReboot() {
        // Both ids are required; if either is missing, nothing is restored.
        val ruleId = prefs.getString("last_active_rule_id", null) ?: return
        val playlistId = prefs.getString("last_active_playlist_id", null) ?: return
        // A missing or unknown type becomes FALLBACK through the valueOf catch.
        val ruleType = prefs.getString("last_active_rule_type", null)

        Log.i("ScheduleEngine", "Restoring post-reboot: rule=$ruleId playlist=$playlistId")
        // If the same rule id wins on the first tick, reevaluate does not rebuild the schedule, so
        // ruleName stays "Restored after reboot" and expiresAt stays null.
        _activeSchedule.value = ResolvedScheduleV2(
            playlistId = playlistId,
            ruleId = ruleId,
            ruleName = "Restored after reboot",
            ruleType = try { ScheduleRuleType.valueOf(ruleType ?: "FALLBACK") } catch (_: Exception) { ScheduleRuleType.FALLBACK },
            priority = 0,
            nonInterruptible = false,
        )
        _activePlaylistId.value = playlistId
    }

    /**
     * Start the periodic tick.
     */
    fun start(scope: CoroutineScope) {
        this.scope = scope
        // The schedule saved before a restart holds until the first tick re-evaluates the rules.
        restoreAfterReboot()
        tickJob?.cancel()
        // The first evaluation runs only after the first delay; until then the restored state is
        // what is published.
        tickJob = scope.launch {
            while (true) {
                delay(config.tickIntervalMs)
                reevaluate()
                // Runs after reevaluate, so health reflects the schedule just chosen.
                checkHealth()
            }
        }
        Log.i("ScheduleEngine", "Engine started (tick=${config.tickIntervalMs}ms)")
    }

    // -- Internal --

    private fun checkHealth() {
        // Order matters: a null playlist with rules loaded is CRITICAL even before the fallback
        // check, while a null playlist with no rules is HEALTHY.
        _health.value = when {
            _activePlaylistId.value == null && rules.isNotEmpty() ->
                ScheduleHealth(HealthStatus.CRITICAL, listOf("no_active_schedule"))
            _activeSchedule.value?.ruleType == ScheduleRuleType.FALLBACK ->
                ScheduleHealth(HealthStatus.DEGRADED, listOf("fallback_active"))
            else -> ScheduleHealth(HealthStatus.HEALTHY, emptyList())
        }
        val dir = context.filesDir
        // Integer percent, truncated: 9.9 % free becomes 9 and gives CACHE_NEAR_FULL; a totalSpace
        // of 0 counts as fully free.
        val freePercent = if (dir.totalSpace > 0) dir.usableSpace * 100 / dir.totalSpace else 100
        _alerts.value = when {
            freePercent < 5 -> "CACHE_CRITICAL"
            freePercent < 10 -> "CACHE_NEAR_FULL"
            else -> null
        }
    }

    private fun switchToPlaylist(ruleName: String, playlistId: String?) {
        Log.i("ScheduleEngine", "Schedule → '$ruleName' (playlist=$playlistId)")
        (scope ?: kotlinx.coroutines.GlobalScope).launch(Dispatchers.IO) {
            ScheduleTransitionLog(this@ScheduleEngine, ruleName, playlistId).execute()
        }
    }

    /**
     * Date bounds and exception dates are checked in the rule's zone before the type-specific
     * test.
     */
    private fun isRuleActive(rule: ScheduleRule, cal: Calendar, deviceTz: TimeZone): Boolean {
        // Per-rule timezone: use explicit timezone field or fall back to device timezone
        val ruleTz = rule.timezone?.let { TimeZone.getTimeZone(it) } ?: deviceTz
        val ruleCal = Calendar.getInstance(ruleTz)
        ruleCal.timeInMillis = cal.timeInMillis
        // Dates (YYYY-MM-DD) are days of the rule's zone.
        val dateFmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply { timeZone = ruleTz }

        // activeFrom / activeUntil date range, both days inclusive
        try {
            if (rule.activeFrom != null) {
                val from = dateFmt.parse(rule.activeFrom)
                // The parsed date is midnight at the start of that day in ruleTz, so any instant
                // on that day passes.
                if (from != null && ruleCal.time.before(from)) return false
            }
            if (rule.activeUntil != null) {
                val until = dateFmt.parse(rule.activeUntil)
                    ?.let { Calendar.getInstance(ruleTz).apply { time = it; add(Calendar.DAY_OF_YEAR, 1) }.time }
                // One day is added to activeUntil and the end is exclusive, so the whole last day
                // counts. A malformed date throws and skips any bound not yet checked.
                if (until != null && !ruleCal.time.before(until)) return false
            }
        } catch (_: Exception) {}

        // exceptionDates: skip if today is an exception date
        val exceptionDates = rule.exceptionDates
        // Exception dates are matched as exact "yyyy-MM-dd" strings of the rule's zone.
        if (exceptionDates != null) {
            val todayStr = dateFmt.format(ruleCal.time)
            if (todayStr in exceptionDates) return false
        }

        return when (rule.type) {
            // EMERGENCY is active whenever the date filters pass; FALLBACK is never active, so the
            // fallback comes only from config.fallbackPlaylistId.
            ScheduleRuleType.EMERGENCY -> true
            ScheduleRuleType.MAINTENANCE -> isInTimeOfDayRange(rule, ruleCal)
            ScheduleRuleType.CAMPAIGN -> isInIsoRange(rule, ruleCal)
            ScheduleRuleType.ONE_SHOT -> isInIsoRange(rule, ruleCal)
            ScheduleRuleType.DAYPART -> {
                // Check daysOfWeek first (integer-based: 1=Mon..7=Sun)
                // then the recurrence pattern (string-based)
                val daysOfWeek = rule.daysOfWeek
                // A null daysOfWeek allows every day.
                if (daysOfWeek != null) {
                    val todayInt = when (ruleCal.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.MONDAY -> 1
                        Calendar.TUESDAY -> 2
                        Calendar.WEDNESDAY -> 3
                        Calendar.THURSDAY -> 4
                        Calendar.FRIDAY -> 5
                        Calendar.SATURDAY -> 6
                        Calendar.SUNDAY -> 7
                        else -> 0
                    }
                    if (todayInt !in daysOfWeek) return false
                }
                val pattern = rule.recurrencePattern
                // The recurrence pattern applies only when isRecurring is set.
                if (rule.isRecurring && pattern != null && !matchesDayOfWeek(pattern, ruleCal)) return false
                isInTimeOfDayRange(rule, ruleCal)
            }
            ScheduleRuleType.WEEKLY -> {
                // Weekly applies to specific daysOfWeek (1=Mon..7=Sun)
                val todayInt = when (ruleCal.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.MONDAY -> 1
                    Calendar.TUESDAY -> 2
                    Calendar.WEDNESDAY -> 3
                    Calendar.THURSDAY -> 4
                    Calendar.FRIDAY -> 5
                    Calendar.SATURDAY -> 6
                    Calendar.SUNDAY -> 7
                    else -> 0
                }
                // A WEEKLY rule with null daysOfWeek is never active.
                rule.daysOfWeek?.contains(todayInt) == true && isInTimeOfDayRange(rule, ruleCal)
            }
            ScheduleRuleType.HOLIDAY -> {
                // Without a holiday calendar, a HOLIDAY rule is never active; otherwise today's
                // "yyyy-MM-dd" in the rule's zone must equal a holiday's date string.
                val calendar = config.holidayCalendar ?: return false
                val dateStr = dateFmt.format(ruleCal.time)
                calendar.holidays.any { it.date == dateStr } && isInTimeOfDayRange(rule, ruleCal)
            }
            ScheduleRuleType.FALLBACK -> false
        }
    }

    private fun isInTimeOfDayRange(rule: ScheduleRule, cal: Calendar): Boolean {
        val minutesNow = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
        val startMin = parseMinutes(rule.startTime) ?: return false
        val endMin = parseMinutes(rule.endTime) ?: return false
        // An end at or before the start wraps past midnight. Example: start 22:00 (1320) and end
        // 06:00 (360): 23:30 (1410) and 05:59 (359) both match. Equal start and end match all day.
        return if (endMin > startMin) minutesNow in startMin until endMin
        else minutesNow >= startMin || minutesNow < endMin
    }

    private fun isInIsoRange(rule: ScheduleRule, cal: Calendar): Boolean {
        return try {
            // Uses the rule zone or the JVM default, not config.deviceTimezone; both ends of the
            // range are inclusive.
            val tz = rule.timezone?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
            val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US)
            fmt.timeZone = tz
            val start = fmt.parse(rule.startTime) ?: return false
            val end = fmt.parse(rule.endTime) ?: return false
            !cal.time.before(start) && !cal.time.after(end)
        } catch (e: Exception) {
            Log.w("ScheduleEngine", "Failed to parse ISO range for rule ${rule.id}: ${e.message}")
            false
        }
    }

    private fun parseMinutes(time: String): Int? {
        return try {
            val parts = time.split(":")
            // "08:30" gives 510 and "08:30:15" also gives 510; "8" gives null. Hours are not
            // range-checked, so "25:00" gives 1500.
            if (parts.size >= 2) parts[0].toInt() * 60 + parts[1].toInt() else null
        } catch (_: Exception) { null }
    }

    private fun matchesDayOfWeek(pattern: String, cal: Calendar): Boolean {
        val day = cal.get(Calendar.DAY_OF_WEEK)
        // Each recursive call lowercases its own token, so "Weekdays, Sunday" matches Monday to
        // Friday and Sunday; abbreviations such as "mon" match nothing.
        return when (pattern.lowercase()) {
            "daily" -> true
            "weekdays" -> day in Calendar.MONDAY..Calendar.FRIDAY
            "weekends" -> day == Calendar.SATURDAY || day == Calendar.SUNDAY
            "monday" -> day == Calendar.MONDAY
            "tuesday" -> day == Calendar.TUESDAY
            "wednesday" -> day == Calendar.WEDNESDAY
            "thursday" -> day == Calendar.THURSDAY
            "friday" -> day == Calendar.FRIDAY
            "saturday" -> day == Calendar.SATURDAY
            "sunday" -> day == Calendar.SUNDAY
            // Comma-separated list of patterns; a single unknown token matches nothing
            else -> pattern.contains(",") && pattern.split(",").any { matchesDayOfWeek(it.trim(), cal) }
        }
    }

    /** Map each rule type to a rank offset. Higher = wins. */
    private fun rankOf(rule: ScheduleRule): Long = when (rule.type) {
        // The offset plus priority is the rank, so priority can cross type bands. Example: DAYPART
        // with priority 3500 (4500) beats CAMPAIGN with priority 0 (4000). On equal ranks,
        // thenByDescending priority picks the lower type.
        ScheduleRuleType.EMERGENCY -> 10_000L
        ScheduleRuleType.MAINTENANCE -> 9_000L
        ScheduleRuleType.HOLIDAY -> 5_000L
        ScheduleRuleType.CAMPAIGN -> 4_000L
        ScheduleRuleType.ONE_SHOT -> 3_000L
        ScheduleRuleType.WEEKLY -> 2_000L
        ScheduleRuleType.DAYPART -> 1_000L
        ScheduleRuleType.FALLBACK -> 0L
    } + rule.priority
}
