package app.runtime

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import java.io.File

/**
 * Local, append-only record of security-relevant device events (unenrollment, token rotation,
 * policy and tag changes): one JSON line per event in files/audit_trail.jsonl.
 */
class AuditTrail(private val context: Context, private val gson: Gson) {

    /** Appends {event, timestamp, data}; a write failure is only logged. */
    @Synchronized
    fun record(event: String, data: Map<String, Any?>) {
        try {
            val line = gson.toJson(mapOf("event" to event, "timestamp" to System.currentTimeMillis(), "data" to data))
            File(context.filesDir, "audit_trail.jsonl").appendText(line + "\n")
        } catch (e: Exception) {
            Log.w("AuditTrail", "Failed to record $event", e)
        }
    }

    /** The same record under the name the policy and token callers use. */
    fun log(event: String, data: Map<String, Any?>) = record(event, data)
}
