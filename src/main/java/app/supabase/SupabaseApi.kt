package app.supabase

import app.mellatia.native_player.data.model.HeartbeatResponse
import app.mellatia.native_player.data.model.LogEntry
import app.mellatia.native_player.data.model.PlayerManifest
import app.mellatia.native_player.data.model.PopEntry
import app.mellatia.native_player.data.model.ScreenLayout
import app.mellatia.native_player.data.model.WallInfo
import app.mellatia.native_player.service.HeartbeatPayload
import com.google.gson.Gson
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Client of the screen-management backend: PostgREST RPCs under /rest/v1/rpc and edge functions
 * under /functions/v1. Each call runs one of the request bodies beside this class on the IO
 * dispatcher. The base URL and API key are settings (app/supabase/backend.properties, overridden by
 * the system properties supabase.url and supabase.key).
 */
class SupabaseApi(@JvmField val httpClient: OkHttpClient, @JvmField val gson: Gson) {
    @JvmField val baseUrl: String = setting("supabase.url").trimEnd('/')
    @JvmField val apiKey: String = setting("supabase.key")
    @JvmField val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

    suspend fun requestPairingCode(fingerprint: String, name: String, type: String): JSONObject? =
        run(PairingRequest(this, fingerprint, name, type, null))

    suspend fun checkPairingStatus(code: String): JSONObject? = run(CheckPairingRequest(this, code, null))

    suspend fun getManifest(screenCode: String): PlayerManifest? = run(GetManifestRequest(this, screenCode, null))

    suspend fun fetchScreenLayout(screenId: String): ScreenLayout? = run(GetScreenLayoutRequest(this, screenId, null))

    suspend fun getScreenWallInfo(screenId: String): WallInfo? = run(GetScreenWallInfoRequest(this, screenId, null))

    suspend fun heartbeatV3(screenCode: String, payload: HeartbeatPayload): HeartbeatResponse? =
        run(HeartbeatV3Request(screenCode, payload, this, null))

    /** Status is acknowledged, expired, executed or failed; true on a 2xx answer. */
    suspend fun ackCommand(commandId: String, status: String): Boolean =
        run(AckCommandRequest(this, commandId, status, null))

    suspend fun sendLogBatch(screenId: String, logs: List<LogEntry>): Boolean =
        run(LogUploadRequest(this, screenId, logs, null))

    suspend fun sendPopBatch(screenId: String, entries: List<PopEntry>): Boolean =
        run(ReportPopRequest(this, screenId, entries, null))

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> run(body: Function2<*, *, *>): T =
        withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> T)

    companion object {
        private val defaults = Properties().apply {
            SupabaseApi::class.java.getResourceAsStream("backend.properties")?.use { load(it) }
        }

        /** A setting of backend.properties, or the system property of the same name. */
        @JvmStatic
        fun setting(name: String): String = System.getProperty(name) ?: defaults.getProperty(name, "")

        /** The backend's auth headers; the JSON content type comes with each request body. */
        @JvmStatic
        fun buildHeaders(api: SupabaseApi): Headers =
            Headers.headersOf("apikey", api.apiKey, "Authorization", "Bearer " + api.apiKey)
    }
}
