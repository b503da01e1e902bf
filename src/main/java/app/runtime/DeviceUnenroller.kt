package app.runtime

import android.util.Log
import androidx.core.content.edit
import app.supabase.SupabaseApi

/**
 * Clears enrollment locally; the log entry is only queued through telemetry, not sent here.
 */
class DeviceUnenroller(
    val identity: DeviceIdentity,
    api: SupabaseApi,
    private val telemetry: Telemetry,
    val auditTrail: AuditTrail
) {
    /**
     * Clears the enrollment state from local storage and records the unenrollment.
     */
    suspend fun unenroll() {
        // Read before the prefs are cleared so the audit record keeps the old screen id; empty if
        // none was stored.
        val wasEnrolledAs = identity.readValue("enrolled_screen_id") ?: ""
        val deviceUuid = identity.getOrCreateDeviceUuid()

        // Audit trail
        auditTrail.record(
            "unenrolled",
            mapOf("screen_id" to wasEnrolledAs, "device_uuid" to deviceUuid)
        )

        // Clear enrollment prefs, and their backup, from which the pairing would be read back
        identity.editPreferences { ModeLambda.enrollmentClearer(this) }
        identity.backupPrefs.edit { ModeLambda.enrollmentClearer(this) }
        Log.i("DeviceIdentity", "Enrollment cleared")

        // Application log
        telemetry.writeLog(
            "warn",
            "Device unenrolled",
            "UNENROLLMENT",
            null
        )
        Log.i("Enrollment", "Device unenrolled")
    }
}
