/*
 * Stages, installs and rolls back app updates. installStagedUpdate records pre-install markers in
 * the ota_pending preferences and hands the staged APK from the OTA state row to installApk, which
 * tries a device-owner PackageInstaller session and otherwise opens the system install screen. On
 * a later start, checkPostInstallStability reads those markers with the crash time kept in the
 * crash_data preferences, then either calls rollback or deletes the staged APK. Both outcomes
 * remove the same set of pending keys, so the check runs once per install. The selected channel is
 * also kept here, and changing it cancels the running job.
 */
package app.runtime

import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import app.mellatia.native_player.data.local.OtaStateDao
import app.mellatia.native_player.data.local.OtaStateEntity
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.service.SilentInstallReceiver
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

class OtaRepository(
    internal val context: Context,
    internal val otaStateDao: OtaStateDao,
    internal val screenConfigDao: ScreenConfigDao,
    internal val logManager: LogManager,
    internal val client: OkHttpClient,
    internal val gson: Gson,
) {
    /**
     * setChannel cancels this job and sets it back to null when the channel changes.
     */
    var job: Job? = null

    val otaDir: File = File(context.filesDir, "ota_updates")
    /**
     * Opened on the first read of prefs rather than at construction; NONE mode means the lazy
     * value takes no lock.
     */
    private val sharedPrefs: Lazy<SharedPreferences> =
        lazy(LazyThreadSafetyMode.NONE) {
            context.getSharedPreferences("ota_pending", Context.MODE_PRIVATE)
        }

    val prefs: SharedPreferences
        get() = sharedPrefs.value

    /**
     * Creates the update and rollback folders under filesDir; mkdirs simply returns false when
     * they already exist.
     */
    init {
        otaDir.mkdirs()
        File(context.filesDir, "ota_rollback").mkdirs()
    }

    /**
     * Checks for an update every [delayMs] after the post-install stability check; returns when
     * the caller's coroutine is cancelled.
     */
    suspend fun runAutoCheckLoop(delayMs: Long) = coroutineScope { OtaManagerLoop(this@OtaRepository, delayMs).start(this) }

    /**
     * Falls back to "stable" both when no channel is stored and when the stored value is null.
     */
    fun getChannel(): String = prefs.getString("ota_channel", "stable") ?: "stable"

    /**
     * Reads the old channel before overwriting it so the log entry can name both; apply writes to
     * disk in the background, but the new value is visible in memory at once.
     */
    suspend fun setChannel(newChannel: String) {
        val oldChannel = getChannel()
        prefs.edit().putString("ota_channel", newChannel).apply()
        logManager.logOta(
            LogLevel.INFO,
            "OTA channel switched: $oldChannel → $newChannel",
            "OTA_CHANNEL_SWITCH",
            extra = mapOf("from" to oldChannel, "to" to newChannel),
        )
        // Stop any OTA work still running for the previous channel
        withContext(Dispatchers.IO) {
            job?.cancel()
            job = null
        }
    }

    /**
     * Does nothing when there is no OTA state row or no staged path; if the path's file is gone,
     * it logs an error and writes no markers.
     */
    suspend fun installStagedUpdate(correlationId: String) {
        val state = otaStateDao.get() ?: return
        val apkPath = state.pendingApkPath ?: return
        val apkFile = File(apkPath)
        if (!apkFile.exists()) {
            logManager.logOta(LogLevel.ERROR, "Staged APK not found", "OTA_APK_MISSING", correlationId)
            return
        }

        // Record pre-install state for stability verification
        prefs
            .edit()
            .putLong("install_started_at", System.currentTimeMillis())
            .putString("pre_install_version", "1.0.4")
            .putInt("pre_install_version_code", 3)
            .putBoolean("pending_stability_check", true)
            .apply()

        // The logged name is "?" when pending_version_name is absent.
        logManager.logOta(
            LogLevel.WARN,
            "Installing update: ${prefs.getString("pending_version_name", "?")}",
            "OTA_INSTALLING",
            correlationId,
        )
        // installApk runs after the markers are applied, so if the new version starts and then
        // crashes, checkPostInstallStability finds pending_stability_check set.
        installApk(apkFile)
    }

    /**
     * Tries a silent session install first and falls through to the user prompt when the app is
     * not device owner or any step throws; errors are logged and never rethrown.
     */
    @Suppress("DEPRECATION")
    fun installApk(file: File) {
        // Check for Device Owner for silent install
        try {
            val dpm = context.getSystemService(android.content.Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
            // Only a device-owner app takes the silent path; otherwise the else branch logs and
            // control reaches the fallback below.
            if (dpm != null && dpm.isDeviceOwnerApp(context.packageName)) {
                val installer = context.packageManager.packageInstaller
                val params =
                    PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL,
                    ).apply {
                        setAppPackageName(context.packageName)
                        // setRequireUserAction exists from API 31 (S) and setInstallReason from
                        // API 26 (O), so each is guarded by its own check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            setRequireUserAction(
                                PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED,
                            )
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            setInstallReason(PackageManager.INSTALL_REASON_DEVICE_RESTORE)
                        }
                    }
                // If writing or committing throws, the exception is caught below and the UI
                // fallback still runs with the same file.
                val sessionId = installer.createSession(params)
                installer.openSession(sessionId).use { session ->
                    file.inputStream().use { inStream ->
                        val len = file.length()
                        // Writes the whole file as one entry named ota.apk from offset 0 with the
                        // known length; fsync pushes the bytes to storage before the session is
                        // committed.
                        session
                            .openWrite("ota.apk", 0, len)
                            .use { outStream ->
                                inStream.copyTo(outStream, 8192)
                                session.fsync(outStream)
                            }
                    }
                    val intent = Intent(context, SilentInstallReceiver::class.java)
                    intent.action = "app.mellatia.native_player.SILENT_INSTALL_STATUS"
                    // sessionId is the request code, so each session gets its own PendingIntent;
                    // FLAG_MUTABLE on S and later lets the installer fill in status extras, and
                    // FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
                    val pendingIntent =
                        PendingIntent.getBroadcast(
                            context,
                            sessionId,
                            intent,
                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0) or
                                PendingIntent.FLAG_UPDATE_CURRENT,
                        )
                    // commit returns at once and the outcome is delivered later to
                    // SilentInstallReceiver, so the log and return below do not mean the install
                    // succeeded.
                    session.commit(pendingIntent.intentSender)
                }
                Log.i("OtaManager", "Silent OTA install session committed")
                return
            } else {
                Log.i("OtaManager", "Not Device Owner → cannot silent-install, will fall back")
            }
        } catch (e: Exception) {
            Log.e("OtaManager", "Silent install failed, will fall back to UI", e)
        }

        // Fallback to UI prompt
        try {
            // The authority must match a FileProvider declared as packageName plus
            // ".fileprovider"; the read grant lets the installer open the content URI, and
            // NEW_TASK is needed because context need not be an Activity.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(this)
            }
            Log.i("OtaManager", "Fallback UI install intent launched")
        } catch (e: Exception) {
            Log.e("OtaManager", "Failed to launch install", e)
        }
    }

    /**
     * Returns at once unless installStagedUpdate left pending_stability_check set.
     */
    suspend fun checkPostInstallStability(correlationId: String) {
        if (!prefs.getBoolean("pending_stability_check", false)) return

        val installStartTime = prefs.getLong("install_started_at", 0L)
        val preVersion = prefs.getString("pre_install_version", null)
        val targetVersion = prefs.getString("pending_version_name", null)
        val releaseId = prefs.getString("pending_release_id", null)
        val currentVersion = "1.0.4"
        // versionChanged is false whenever no pre-install version was stored.
        val versionChanged = preVersion != null && preVersion != currentVersion

        // Check whether a crash was recorded after the install started
        val crashPrefs =
            context.getSharedPreferences(
                "crash_data",
                Context.MODE_PRIVATE,
            )
        val lastCrashTime = crashPrefs.getLong(KEY_LAST_CRASH, 0L)

        // Only a start of another version than the one that began the install is checked: an
        // install that failed or was declined leaves the staged APK and rollback data in place.
        // With no start time stored, any recorded crash counts. With no crash stored, the install
        // is treated as stable.
        if (versionChanged && lastCrashTime > installStartTime) {
            // App crashed after install — trigger rollback
            logManager.logOta(
                LogLevel.FATAL,
                "Post-install crash detected — triggering rollback",
                "OTA_POST_INSTALL_CRASH",
                correlationId,
                mapOf(
                    "crash_time" to lastCrashTime,
                    "install_time" to installStartTime,
                    "from_version" to (preVersion ?: "?"),
                    "to_version" to currentVersion,
                ),
            )
            // rollback runs before the markers are cleared, and clearing them afterwards means the
            // next start does not try again, even if the rollback install is declined.
            rollback()
            prefs
                .edit()
                .remove("pending_stability_check")
                .remove("install_started_at")
                .remove("pre_install_version")
                .remove("pre_install_version_code")
                .remove("pending_version_name")
                .remove("pending_version_code")
                .remove("pending_release_id")
                .remove("pending_channel")
                .apply()
        } else {
            // The 60000 ms window is only a logged value; no waiting happens here.
            logManager.logOta(
                LogLevel.INFO,
                "Post-install stability confirmed — version $currentVersion is stable",
                "OTA_STABLE",
                correlationId,
                mapOf(
                    "version" to currentVersion,
                    "version_changed" to versionChanged,
                    "stability_window_ms" to 60000L,
                ),
            )

            // Clean stable boot of the new version — delete the staged APK and clear rollback info
            val state = if (versionChanged) otaStateDao.get() else null
            // Runs only when versionChanged is true and both a state row and a staged path exist;
            // the copy clears only the rollback path, so pendingApkPath still names the file just
            // deleted.
            state?.pendingApkPath?.let { apkPath ->
                File(apkPath).delete()
                otaStateDao.upsert(
                    state.copy(
                        rollbackApkPath = null,
                        updatedAt = System.currentTimeMillis(),
                    ),
                )
            }

            prefs
                .edit()
                .remove("pending_stability_check")
                .remove("install_started_at")
                .remove("pre_install_version")
                .remove("pre_install_version_code")
                .remove("pending_version_name")
                .remove("pending_version_code")
                .remove("pending_release_id")
                .remove("pending_channel")
                .apply()
        }
    }

    /**
     * Returns without logging when there is no state row. Otherwise it logs the start, launches
     * the rollback APK through installApk when the file exists, and logs which case was met;
     * throttling for its own correlation id is cleared at the end in every such case.
     */
    suspend fun rollback() {
        val state = otaStateDao.get() ?: return
        val rollbackApk = state.rollbackApkPath
        val correlationId = logManager.createCorrelationId("ota-rollback")

        logManager.logOta(
            LogLevel.WARN,
            "Rollback requested to ${state.previousVersion}",
            "OTA_ROLLBACK_START",
            correlationId,
            mapOf(
                "current_version" to "1.0.4",
                "rollback_target" to (state.previousVersion ?: "unknown"),
                "has_rollback_apk" to (rollbackApk != null),
            ),
        )

        if (rollbackApk != null) {
            val apkFile = File(rollbackApk)
            if (apkFile.exists()) {
                installApk(apkFile)
                logManager.logOta(LogLevel.WARN, "Rollback APK install launched", "OTA_ROLLBACK_INSTALLING", correlationId)
            } else {
                logManager.logOta(LogLevel.ERROR, "Rollback APK not found on disk", "OTA_ROLLBACK_MISSING", correlationId)
            }
        } else {
            logManager.logOta(LogLevel.ERROR, "No rollback APK available", "OTA_NO_ROLLBACK", correlationId)
        }

        logManager.clearThrottle(correlationId)
    }

    /**
     * Quietly does nothing if there is no state, no staged path or no file, so the missing-APK
     * error in installStagedUpdate is never reached from here.
     */
    suspend fun triggerManualInstall() {
        val state = otaStateDao.get() ?: return
        val apkPath = state.pendingApkPath ?: return
        if (!File(apkPath).exists()) return
        val correlationId = logManager.createCorrelationId("ota-manual")
        logManager.logOta(LogLevel.INFO, "Manual install triggered", "OTA_MANUAL_INSTALL", correlationId)
        installStagedUpdate(correlationId)
        logManager.clearThrottle(correlationId)
    }

    companion object {
        /**
         * Key in the crash_data preferences whose value is compared with install_started_at, a
         * System.currentTimeMillis value.
         */
        const val KEY_LAST_CRASH = "last_crash_time"
    }
}
