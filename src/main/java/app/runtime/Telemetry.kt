package app.runtime

import android.util.Log
import app.supabase.SupabaseApi
import app.mellatia.native_player.data.local.PendingLogDao
import app.mellatia.native_player.data.local.PendingLogEntity
import app.mellatia.native_player.data.local.PendingPopDao
import app.mellatia.native_player.data.model.LogEntry
import app.mellatia.native_player.data.model.PopEntry
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * Queues log and PoP entries locally and flushes them to the server in batches.
 */
class Telemetry(
    internal val api: SupabaseApi,
    internal val popDao: PendingPopDao,
    internal val logDao: PendingLogDao,
    private val manifestSync: ManifestSyncManager,
    private val deviceIdentity: DeviceIdentity,
    val gson: Gson
) {
    /** Handles of the periodic flush jobs */
    var logFlushJob: Job? = null
    var popFlushJob: Job? = null

    /**
     * Flush Log Table entries to the server.
     * Reads entries from the pending-log queue, sends as a batch,
     * deletes on success, leaves for retry on failure.
     */
    suspend fun flushLogs() {
        // With no screen identifier nothing is read or sent, and entries stay queued.
        val screenId = resolveScreenId() ?: return
        var entities = withContext(Dispatchers.IO) {
            PendingLogFlush(this@Telemetry)()
        }
        // Drains the queue one batch at a time until it is empty or a send fails.
        while (entities.isNotEmpty()) {
            // Rows whose JSON fails to parse are left out of the batch but their ids are still
            // deleted on success; if none parse, an empty batch is sent.
            val entries = entities.mapNotNull { entity ->
                try {
                    gson.fromJson(entity.json, LogEntry::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            try {
                val success = withContext(Dispatchers.IO) {
                    api.sendLogBatch(screenId, entries)
                }
                if (success) {
                    withContext(Dispatchers.IO) {
                        // Deletes by the ids that were read, so rows queued while the send was in
                        // flight stay for a later batch.
                        logDao.delete(entities)
                    }
                    Log.i(TAG, "Flushed ${entries.size} log entries")
                } else {
                    // A rejected batch stays queued and ends this flush; the next flush picks it
                    // up again.
                    return
                }
            } catch (e: Exception) {
                Log.e(TAG, "Log flush failed, will retry: ${e.message}")
                return
            }
            entities = withContext(Dispatchers.IO) {
                PendingLogFlush(this@Telemetry)()
            }
        }
    }

    /**
     * Flush PoP entries to the server.
     * Reads entries from the pending-pop queue, sends as a batch,
     * deletes on success, leaves for retry on failure.
     */
    suspend fun flushPops() {
        val screenId = resolveScreenId() ?: return
        var entities = withContext(Dispatchers.IO) {
            PendingPopFetcher(this@Telemetry).fetch()
        }
        while (entities.isNotEmpty()) {
            // Same parse, delete and retry rules as flushLogs.
            val entries = entities.mapNotNull { entity ->
                try {
                    gson.fromJson(entity.json, PopEntry::class.java)
                } catch (_: Exception) {
                    null
                }
            }
            try {
                val success = withContext(Dispatchers.IO) {
                    api.sendPopBatch(screenId, entries)
                }
                if (success) {
                    withContext(Dispatchers.IO) {
                        PendingPopDeleter(this@Telemetry, entities).deletePendingPops()
                    }
                    Log.i(TAG, "Flushed ${entries.size} PoP entries")
                } else {
                    return
                }
            } catch (e: Exception) {
                Log.e(TAG, "PoP flush failed, will retry: ${e.message}")
                return
            }
            entities = withContext(Dispatchers.IO) {
                PendingPopFetcher(this@Telemetry).fetch()
            }
        }
    }

    /**
     * Force flush both PoP and log queues.
     */
    suspend fun forceFlush() {
        // Each flush has its own try so a PoP failure doesn't skip the log flush.
        try {
            flushPops()
        } catch (e: Exception) {
            Log.e(TAG, "Force flush PoP failed", e)
        }
        try {
            flushLogs()
        } catch (e: Exception) {
            Log.e(TAG, "Force flush logs failed", e)
        }
    }

    /**
     * Write a structured log entry to the local Log Table queue.
     *
     * @param level Log level: "info", "warn", "error", "fatal"
     * @param message Human-readable log message
     * @param source Source identifier
     * @param details Optional structured details for diagnostics
     */
    suspend fun writeLog(
        level: String,
        message: String,
        source: String,
        details: Map<String, Any?>? = null
    ) {
        // SimpleDateFormat isn't thread-safe, so one is built per call; output is UTC with
        // milliseconds and a literal Z.
        val isoTimestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(Date())
        val entry = LogEntry(
                level = level,
                message = message,
                code = source,
                deviceTimestamp = isoTimestamp,
                context = details as Map<String, Any>?
            )
        val json = gson.toJson(entry)
        val entity = PendingLogEntity(json = json)
        // Queued only; nothing reaches the server until a flush.
        logDao.insert(entity)
        // Level also picks the logcat priority; unrecognised levels log as info.
        when (level) {
            "error", "fatal" -> Log.e(TAG, "[$source] $message")
            "warn" -> Log.w(TAG, "[$source] $message")
            else -> Log.i(TAG, "[$source] $message")
        }
    }

    /**
     * Resolve the screen identifier for server operations.
     * Prefers screenId over screenCode. Returns null if neither available.
     */
    fun resolveScreenId(): String? {
        // Prefer screenId
        manifestSync.screenId?.let { if (it.isNotBlank()) return it }
        // Fall back to screenCode
        val code = manifestSync.screenCode
        // A blank screenId falls through to screenCode, and a blank code counts as missing.
        if (!code.isNullOrBlank()) {
            Log.d(TAG, "resolveScreenId: using screenCode as fallback (screenId not set yet)")
            return code
        }
        Log.w(TAG, "resolveScreenId: neither screenId nor screenCode available — flush deferred")
        return null
    }

    private companion object {
        const val TAG = "Telemetry"
    }
}
