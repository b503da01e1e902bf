package app.runtime

/**
 * Mode 0 stores a new enrollment; other modes store the non-blank enrollment fields
 * and set the enrollment time if none is stored yet.
 */
class EnrollmentWriter(
    private val mode: Int,
    private val userId: Any?,
    private val enrollmentToken: String?,
    private val screenId: String?,
    private val screenCode: String?
) : Function1<android.content.SharedPreferences.Editor, Unit> {
    override fun invoke(e: android.content.SharedPreferences.Editor) {
        when (mode) {
            0 -> {
                e.putString("enrollment_token", enrollmentToken)
                e.putString("enrolled_screen_id", screenId)
                e.putString("enrolled_screen_code", screenCode)
                // In mode 0 userId must be a String, or the cast throws. In other modes it must be
                // DeviceIdentity.
                e.putString("enrolled_user_id", userId as String)
                // Mode 0 always overwrites the enrollment time.
                e.putLong("enrolled_at", System.currentTimeMillis())
            }
            else -> {
                // A null or blank value leaves the stored value unchanged.
                if (enrollmentToken != null && !enrollmentToken.isBlank()) {
                    e.putString("enrolled_screen_id", enrollmentToken)
                }
                if (screenId != null && !screenId.isBlank()) {
                    e.putString("enrolled_screen_code", screenId)
                }
                if (screenCode != null && !screenCode.isBlank()) {
                    e.putString("enrolled_user_id", screenCode)
                }
                val prefs = userId as DeviceIdentity
                // A read failure goes to fallbackToPlainPrefs and counts as 0, so a fresh time is written.
                val enrolledAt = try {
                    prefs.securePrefs.getLong("enrolled_at", 0L)
                } catch (t: Throwable) {
                    prefs.fallbackToPlainPrefs(t)
                    0L
                }
                // An existing nonzero enrollment time is kept.
                if (enrolledAt == 0L) {
                    e.putLong("enrolled_at", System.currentTimeMillis())
                }
            }
        }
    }
}
