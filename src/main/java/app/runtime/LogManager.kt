package app.runtime

import android.util.Log

import app.mellatia.native_player.data.local.PendingLogDao
import app.mellatia.native_player.data.local.PendingLogEntity

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Persists structured logs, keeps the most recent ones in memory and mirrors them to logcat.
 */
@Suppress("unused", "UNCHECKED_CAST")
class LogManager(
    private val logDao: PendingLogDao,
    private val gson: Gson
) {

    /**
     * The first twelve characters of a random UUID, in the form "xxxxxxxx-xxx". Fixed for this
     * instance's lifetime.
     */
    val sessionId: String = UUID.randomUUID().toString().take(12)

    /**
     * Starts at 0, so the first log gets 1. Shared across categories, it orders every log in the
     * session.
     */
    private val sequenceNumber = AtomicInteger(0)

    private val recentLogs = ConcurrentLinkedQueue<StructuredLog>()

    /** correlationId -> time of the last log */
    private val throttleTimes = mutableMapOf<String, Long>()

    /**
     * Clears the time recorded for [correlationId].
     */
    fun clearThrottle(correlationId: String) {
        // After removal the ID has no recorded time until it is logged or created again.
        throttleTimes.remove(correlationId)
    }

    /**
     * Logs an OTA update event.
     */
    suspend fun logOta(
        level: LogLevel,
        message: String,
        code: String? = null,
        correlationId: String? = null,
        extra: Map<String, Any>? = null
    ) {
        persistLog(LogCategory.OTA, level, message, code, correlationId, extra)
    }

    /**
     * Core log persistence - saves to the database, adds to ring buffer, logs to logcat.
     */
    suspend fun persistLog(
        category: LogCategory,
        level: LogLevel,
        message: String,
        code: String?,
        correlationId: String?,
        extra: Map<String, Any?>?
    ) {
        val seq = sequenceNumber.incrementAndGet()

        // SimpleDateFormat is not thread-safe, so each call builds its own. The literal 'Z' in the
        // pattern holds only because the zone is set to UTC below.
        val deviceTs = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US
        ).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())

        // Cap extra at 4096 characters of JSON
        val capped = extra?.let { e ->
            val json = try { gson.toJson(e) } catch (_: Exception) { "{}" }
            // JSON over 4096 characters is replaced by a map holding its first 4096 characters and
            // _truncated = true. A serialization failure yields "{}", which is short, so the
            // original map is kept.
            if (json.length > 4096) {
                mapOf("_truncated" to true, "message" to json.take(4096))
            } else e
        }

        val log = StructuredLog(
            level.name.lowercase(),
            message,
            code,
            category.name.lowercase(),
            level.name.lowercase(),
            correlationId,
            sessionId,
            seq,
            deviceTs,
            capped
        )

        // Persist to the database
        try {
            // A failed insert is logged and swallowed, so the buffer and logcat still get the
            // entry. Only Exception is caught; Errors propagate.
            val logJson = gson.toJson(log)
            logDao.insert(
                PendingLogEntity(
                    json = logJson
                )
            )
        } catch (e: Exception) {
            Log.e("LogManager", "Failed to persist log", e)
        }

        // Ring buffer: keep last 500 entries
        recentLogs.add(log)
        // Oldest entries are dropped after each add until at most 500 remain. The queue's size()
        // walks the whole queue.
        while (recentLogs.size > 500) recentLogs.poll()

        // Throttle tracking
        correlationId?.let { throttleTimes[it] = System.currentTimeMillis() }

        // Also log to logcat (always)
        val tag = "Player.${category.name}"
        // A missing code shows as "[-]".
        val msg = "[${code ?: "-"}] $message"
        when (level) {
            LogLevel.ERROR, LogLevel.FATAL -> Log.e(tag, msg)
            LogLevel.WARN -> Log.w(tag, msg)
            LogLevel.INFO -> Log.i(tag, msg)
            LogLevel.DEBUG -> Log.d(tag, msg)
        }
    }

    /**
     * Generate a correlation ID for tracing a request through its lifecycle.
     */
    fun createCorrelationId(prefix: String): String {
        // Prefix "ota" gives "ota-" plus the first eight hex characters of a random UUID.
        val suffix = UUID.randomUUID().toString().take(8)
        val id = "$prefix-$suffix"
        // Record the creation time for the new ID
        throttleTimes[id] = System.currentTimeMillis()
        return id
    }
}
