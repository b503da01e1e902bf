package app.runtime

import app.mellatia.native_player.data.local.OtaStateEntity
import app.mellatia.native_player.data.model.OtaInfo
import app.supabase.SupabaseApi
import app.sync.FileChecksumJob
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One OTA check: asks the backend (RPC player_check_update) for the release of this device's
 * channel. When it is newer than this build and may be applied over it, the APK is downloaded,
 * its SHA-256 checked against the release's checksum, the installed APK kept for a rollback, and
 * the update staged and installed. Returns the release offered, or null when there is none or the
 * check failed.
 */
class OtaCheckRunner(private val manager: OtaRepository) {
    private val api = SupabaseApi(manager.client, manager.gson)

    suspend fun run(): OtaInfo? {
        val log = manager.logManager
        val correlationId = log.createCorrelationId("ota-check")
        try {
            val info = fetchRelease() ?: return null
            if (info.versionCode <= VERSION_CODE || VERSION_CODE < info.minVersionCode) {
                log.logOta(LogLevel.INFO, "No applicable update (offered ${info.versionCode})", "OTA_UP_TO_DATE", correlationId)
                return info
            }
            log.logOta(LogLevel.INFO, "Update ${info.versionName} offered", "OTA_AVAILABLE", correlationId,
                mapOf("version_code" to info.versionCode, "force_update" to info.forceUpdate))

            val apk = File(manager.otaDir, "update-${info.versionCode}.apk")
            download(info.apkUrl, apk)
            @Suppress("UNCHECKED_CAST")
            val sha256 = withContext(Dispatchers.IO, FileChecksumJob(apk, null) as suspend CoroutineScope.() -> String)
            if (!sha256.equals(info.checksum, ignoreCase = true)) {
                apk.delete()
                log.logOta(LogLevel.ERROR, "Update APK checksum mismatch — refused", "OTA_CHECKSUM_MISMATCH", correlationId,
                    mapOf("expected" to info.checksum, "actual" to sha256))
                return null
            }

            // The installed APK is kept so that a crash after the update can roll back to it.
            val installed = manager.context.applicationInfo.sourceDir?.let { File(it) }
            val rollbackApk = File(manager.context.filesDir, "ota_rollback/previous.apk")
            val kept = installed != null && installed.isFile && installed.copyTo(rollbackApk, overwrite = true).isFile
            manager.otaStateDao.upsert(
                OtaStateEntity(
                    currentVersion = VERSION_NAME,
                    previousVersion = VERSION_NAME,
                    pendingApkPath = apk.absolutePath,
                    pendingChecksum = sha256,
                    rollbackApkPath = if (kept) rollbackApk.absolutePath else null,
                    lastCheckAt = System.currentTimeMillis(),
                ),
            )
            manager.prefs.edit()
                .putString("pending_version_name", info.versionName)
                .putInt("pending_version_code", info.versionCode)
                .putString("pending_channel", manager.getChannel())
                .apply()
            manager.installStagedUpdate(correlationId)
            return info
        } catch (e: Exception) {
            log.logOta(LogLevel.ERROR, "OTA check failed: ${e.message}", "OTA_CHECK_FAILED", correlationId)
            return null
        } finally {
            log.clearThrottle(correlationId)
        }
    }

    /** The channel's current release, or null when the backend has none. */
    private suspend fun fetchRelease(): OtaInfo? {
        val screenId = manager.screenConfigDao.get("screen_id")
        val body = manager.gson.toJson(
            mapOf(
                "p_screen_id" to screenId,
                "p_channel" to manager.getChannel(),
                "p_version_code" to VERSION_CODE,
            ),
        )
        val request = Request.Builder().url(api.baseUrl + "/rest/v1/rpc/player_check_update")
            .headers(SupabaseApi.buildHeaders(api))
            .post(body.toRequestBody(api.jsonMediaType)).build()
        manager.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP ${response.code}")
            return manager.gson.fromJson(response.body?.string() ?: "null", OtaInfo::class.java)
        }
    }

    private fun download(url: String, target: File) {
        manager.client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw Exception("APK download failed: HTTP ${response.code}")
            target.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
        }
    }

    private companion object {
        /** This build's version, as OtaRepository records it before an install. */
        const val VERSION_NAME = "1.0.4"
        const val VERSION_CODE = 3
    }
}
