/*
 * Sends one player heartbeat to the player_heartbeat_v3 RPC endpoint and turns the reply into a
 * HeartbeatResponse. The coroutine body spreads a HeartbeatPayload over named p_ parameters and
 * packs a second group of diagnostic fields into one JSON string sent as p_extended_telemetry. It
 * then drops parameters whose value is null and posts the rest, taking the Gson instance, base
 * URL, headers, HTTP client and media type from the shared SupabaseApi. A successful non-blank
 * reply is parsed; an HTTP error, a blank body or any exception is logged and yields null.
 */
package app.supabase;

import android.util.Log;

import app.mellatia.native_player.data.model.HeartbeatResponse;
import app.mellatia.native_player.service.HeartbeatPayload;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Coroutine body taking two arguments (scope and continuation); it captures the screen code, the
 * payload and the client, and each run makes one blocking HTTP call.
 */
public final class HeartbeatV3Request extends SuspendLambda implements Function2<Object, Object, Object> {
    public final HeartbeatPayload payload;
    public final String screenCode;
    public final SupabaseApi api;

    public HeartbeatV3Request(String screenCode, HeartbeatPayload payload, SupabaseApi client, Continuation continuation) {
        super(2, continuation);
        this.screenCode = screenCode;
        this.payload = payload;
        this.api = client;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is not kept because the body never reads it; only the captured
        // arguments and the new continuation carry over.
        return new HeartbeatV3Request(this.screenCode, this.payload, this.api, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Casts its arguments to a scope and a continuation, so callers must pass those types or
        // the cast throws ClassCastException before any request is made.
        return ((HeartbeatV3Request) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure; with no suspension points inside,
        // this only checks the initial resume value.
        ResultKt.throwOnFailure(obj);
        HeartbeatPayload heartbeatPayload = this.payload;
        Gson gson = this.api.gson;
        // These fields are serialized once here and sent as a string, so the server receives
        // p_extended_telemetry as JSON text nested inside the outer JSON body rather than as a
        // nested object.
        Map extendedTelemetry = MapsKt.mapOf(new Pair("recent_incidents", heartbeatPayload.getRecentIncidentSummary()), new Pair("recent_recovery_count", new Integer(heartbeatPayload.getRecentRecoveryCount())), new Pair("is_video", heartbeatPayload.isVideo()), new Pair("is_local_playback", heartbeatPayload.isLocalPlayback()), new Pair("buffer_percent", new Integer(heartbeatPayload.getBufferPercent())), new Pair("consecutive_errors", new Integer(heartbeatPayload.getConsecutiveErrors())), new Pair("storage_free_percent", heartbeatPayload.getStorageFreePercent()), new Pair("free_heap_mb", new Integer(heartbeatPayload.getFreeHeapMb())), new Pair("active_playlist_name", heartbeatPayload.getActivePlaylistName()), new Pair("sync_block_reason", heartbeatPayload.getSyncBlockReason()), new Pair("last_sync_attempt_at", heartbeatPayload.getLastSyncAttemptAt()), new Pair("last_sync_start_at", heartbeatPayload.getLastSyncStartAt()), new Pair("last_manifest_fetch_at", heartbeatPayload.getLastManifestFetchAt()), new Pair("last_manifest_fetch_result", heartbeatPayload.getLastManifestFetchResult()), new Pair("last_activation_attempt_at", heartbeatPayload.getLastActivationAttemptAt()), new Pair("last_activation_result", heartbeatPayload.getLastActivationResult()));
        // A linked map keeps the insertion order, so keys appear in the request body in this
        // order; boxed numbers and nullable getters share one Object-valued map.
        Map<String, Object> params = MapsKt.linkedMapOf(
            new Pair("p_screen_code", this.screenCode),
            new Pair("p_status", heartbeatPayload.getStatus()),
            new Pair("p_player_state", heartbeatPayload.getPlayerState()),
            new Pair("p_uptime_s", new Integer(heartbeatPayload.getUptimeS())),
            new Pair("p_active_playlist_id", heartbeatPayload.getActivePlaylistId()),
            new Pair("p_current_item_id", heartbeatPayload.getCurrentItemId()),
            new Pair("p_current_item_index", new Integer(heartbeatPayload.getCurrentItemIndex())),
            new Pair("p_playlist_size", new Integer(heartbeatPayload.getPlaylistSize())),
            new Pair("p_app_version", heartbeatPayload.getAppVersion()),
            new Pair("p_engine_version", heartbeatPayload.getEngineVersion()),
            new Pair("p_config_version", heartbeatPayload.getConfigVersion()),
            new Pair("p_manifest_version", heartbeatPayload.getManifestVersion()),
            new Pair("p_last_sync_success_at", heartbeatPayload.getLastSyncSuccessAt()),
            new Pair("p_sync_phase", heartbeatPayload.getSyncPhase()),
            new Pair("p_consecutive_sync_failures", new Integer(heartbeatPayload.getConsecutiveSyncFailures())),
            new Pair("p_cpu_usage", new Float(heartbeatPayload.getCpuUsage())),
            new Pair("p_memory_used_mb", new Integer(heartbeatPayload.getMemoryUsedMb())),
            new Pair("p_memory_total_mb", new Integer(heartbeatPayload.getMemoryTotalMb())),
            new Pair("p_storage_used_mb", new Integer(heartbeatPayload.getStorageUsedMb())),
            new Pair("p_storage_total_mb", new Integer(heartbeatPayload.getStorageTotalMb())),
            new Pair("p_cache_size_mb", new Integer(heartbeatPayload.getCacheSizeMb())),
            new Pair("p_temperature", heartbeatPayload.getTemperature()),
            new Pair("p_battery_level", heartbeatPayload.getBatteryLevel()),
            new Pair("p_battery_charging", heartbeatPayload.getBatteryCharging()),
            new Pair("p_network_type", heartbeatPayload.getNetworkType()),
            new Pair("p_network_strength", heartbeatPayload.getNetworkStrength()),
            new Pair("p_ip_address", heartbeatPayload.getIpAddress()),
            new Pair("p_os_version", heartbeatPayload.getOsVersion()),
            new Pair("p_device_type", heartbeatPayload.getDeviceType()),
            new Pair("p_resolution", heartbeatPayload.getResolution()),
            new Pair("p_timezone", heartbeatPayload.getTimezone()),
            new Pair("p_health_score", new Integer(heartbeatPayload.getHealthScore())),
            new Pair("p_health_grade", heartbeatPayload.getHealthGrade()),
            new Pair("p_is_degraded", heartbeatPayload.isDegraded()),
            new Pair("p_active_incident_count", new Integer(heartbeatPayload.getActiveIncidentCount())),
            new Pair("p_last_render_at", heartbeatPayload.getLastRenderAt()),
            new Pair("p_last_playback_event_at", heartbeatPayload.getLastPlaybackEventAt()),
            new Pair("p_screenshot_capable", heartbeatPayload.getScreenshotCapable()),
            new Pair("p_error_count", new Integer(heartbeatPayload.getErrorCount())),
            new Pair("p_last_error", heartbeatPayload.getLastError()),
            new Pair("p_extended_telemetry", gson.toJson(extendedTelemetry))
        );
        // Only entries that carry a value are sent
        LinkedHashMap map = new LinkedHashMap();
        // For example, a payload with no temperature sends no p_temperature key at all instead of
        // "p_temperature": null, while p_extended_telemetry is always present because toJson
        // returns a string.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        // The body is the filtered map serialized by the client's own Gson; headers come from the
        // client's shared header builder.
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/player_heartbeat_v3").headers(SupabaseApi.buildHeaders(this.api)).post(RequestBody.Companion.create(this.api.gson.toJson(map), this.api.jsonMediaType)).build();
        try {
            // execute blocks the calling thread until the response arrives, so this body must run
            // where blocking I/O is allowed.
            Response response = this.api.httpClient.newCall(request).execute();
            Throwable cause = null;
            try {
                ResponseBody body = response.body();
                // The body is read before the status check so that error replies can be logged; a
                // response can be read only once.
                String string = body != null ? body.string() : null;
                if (!response.isSuccessful()) {
                    int code = response.code();
                    if (string != null) {
                        // Long error bodies are cut to 400 characters for the log, so a
                        // 1,000-character reply logs only its first 400 while a 50-character one
                        // is logged whole.
                        string = StringsKt.take(string, 400);
                    } else {
                        string = "<empty>";
                    }
                    Log.e("SupabaseApi", "heartbeatV3 HTTP " + code + ": " + string);
                    return null;
                }
                if (string != null && !StringsKt.isBlank(string)) {
                    // A reply that is not valid JSON for HeartbeatResponse throws here; the
                    // exception passes through the finally block and is turned into null by the
                    // outer catch.
                    return this.api.gson.fromJson(string, HeartbeatResponse.class);
                }
                Log.e("SupabaseApi", "heartbeatV3: empty response body");
                return null;
            } catch (Throwable th) {
                cause = th;
                throw th;
            } finally {
                // Closes the response on every path; if closing fails after an earlier throwable,
                // that close error is attached to it rather than replacing it.
                CloseableKt.closeFinally(response, cause);
            }
        } catch (Exception e) {
            // Network failures, read failures and parse failures all end here and return null;
            // only the exception message is logged.
            Log.e("SupabaseApi", "heartbeatV3 failed: " + e.getMessage());
            return null;
        }
    }
}
