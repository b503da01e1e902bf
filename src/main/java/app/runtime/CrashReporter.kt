package app.runtime

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log

/**
 * Crash Reporter — reports a crash stored by the previous run through the log manager
 * in the CRASH category.
 */
class CrashReporter(private val context: Context, private val logManager: LogManager) {

    /**
     * Preferences are opened on first use, so nothing is read until uploadPendingCrash runs.
     */
    private val prefs by lazy { context.crashPreferences() }

    /**
     * On startup, check if a crash was stored from the previous run
     * and persist it as a CRASH log event.
     */
    suspend fun uploadPendingCrash() {
        val p = prefs
        val crashTime = p.getLong("last_crash_time", 0)
        // A zero time means no crash is stored. The time key is removed after a report, so the
        // next start returns here.
        if (crashTime == 0L) return

        val message = p.getString("last_crash_message", "Unknown") ?: "Unknown"
        val clazz = p.getString("last_crash_class", "Unknown") ?: "Unknown"
        val thread = p.getString("last_crash_thread", "Unknown") ?: "Unknown"
        val stack = p.getString("last_crash_stack", "") ?: ""
        // One id is shared by the report, stack and crash-loop events so they can be linked.
        val correlationId = logManager.createCorrelationId("crash")

        try {
            // Build crash telemetry payload
            val runtime = Runtime.getRuntime()
            // Heap headroom is free memory plus the part of maxMemory not yet allocated. For
            // example, max 256 MB, total 64 MB and free 16 MB give 16 + 192 = 208 MB.
            val metadata = mapOf(
                "crash_class" to clazz,
                "crash_message" to message,
                "crash_thread" to thread,
                "crash_time_utc" to crashTime,
                "time_since_crash_ms" to System.currentTimeMillis() - crashTime,
                "app_version" to "1.0.4",
                "version_code" to 3,
                "os_version" to Build.VERSION.RELEASE,
                "sdk_int" to Build.VERSION.SDK_INT,
                "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}",
                "device_board" to Build.BOARD,
                "abi" to Build.SUPPORTED_ABIS.firstOrNull(),
                "available_memory_mb" to ((runtime.freeMemory() + (runtime.maxMemory() - runtime.totalMemory())) / (1024 * 1024)).toInt()
            )

            logManager.persistLog(
                category = LogCategory.CRASH,
                level = LogLevel.FATAL,
                message = "App crashed: $clazz — $message",
                code = "CRASH_REPORT",
                correlationId = correlationId,
                extra = metadata
            )

            // Log stack trace separately (may be large)
            if (stack.isNotEmpty()) {
                // An empty stack string produces no CRASH_STACK event.
                logManager.persistLog(
                    category = LogCategory.CRASH,
                    level = LogLevel.FATAL,
                    message = "Stack trace for crash at $crashTime",
                    code = "CRASH_STACK",
                    correlationId = correlationId,
                    extra = mapOf(
                        "stack_trace" to stack,
                        "stack_lines" to stack.lines().size
                    )
                )
            }

            // Crash loop detection — if crashed 3 or more times within 24h, flag it
            var crashCount = p.getInt("crash_count_today", 0) + 1
            // A zero window start makes the first report ever open a new window.
            val dayStart = p.getLong("crash_count_reset", 0)
            val now = System.currentTimeMillis()

            // The window starts when the report is uploaded, not when the crash happened. The
            // count is incremented before this check, so a new window resets it to 1.
            if (now - dayStart > 24 * 60 * 60 * 1000L) {
                p.edit().putInt("crash_count_today", 1).putLong("crash_count_reset", now).apply()
                // A new 24h window starts with this crash only
                crashCount = 1
            } else {
                p.edit().putInt("crash_count_today", crashCount).apply()
            }

            // Every report from the third one within the same window logs CRASH_LOOP again.
            if (crashCount >= 3) {
                logManager.persistLog(
                    category = LogCategory.CRASH,
                    level = LogLevel.FATAL,
                    message = "Crash loop detected: $crashCount crashes in 24h",
                    code = "CRASH_LOOP",
                    correlationId = correlationId,
                    extra = mapOf("crash_count_24h" to crashCount)
                )
            }

            logManager.clearThrottle(correlationId)

            // Clear crash data after successful upload
            p.edit()
                .remove("last_crash_time")
                .remove("last_crash_message")
                .remove("last_crash_class")
                .remove("last_crash_thread")
                .remove("last_crash_stack")
                .apply()

            Log.i("CrashReporter", "Crash report uploaded: $clazz (count today: $crashCount)")

        } catch (e: Exception) {
            // Any failure is logged only, and the stored crash data is kept.
            Log.e("CrashReporter", "Failed to upload crash report", e)
        }
    }
}

/** The store CrashHandler writes a fatal crash to, read back on the next start. */
private fun Context.crashPreferences(): SharedPreferences = getSharedPreferences("crash_data", Context.MODE_PRIVATE)
