/*
 * Asks the server to start pairing this device by calling the player_request_pairing RPC with a
 * fingerprint, name, type and a small map of build details. The coroutine body sends the request
 * through the shared SupabaseApi client and parses a successful reply into a JSONObject. Null is
 * returned when the status is not successful, when the reply has no body or is not a JSON object,
 * and when the call throws.
 */
package app.supabase;

import android.os.Build;

import java.util.Map;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class PairingRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String deviceFingerprint;
    public final String deviceName;
    public final String deviceType;
    public final SupabaseApi api;

    public PairingRequest(SupabaseApi client, String fingerprint, String name, String type, Continuation continuation) {
        super(2, continuation);
        this.api = client;
        this.deviceFingerprint = fingerprint;
        this.deviceName = name;
        this.deviceType = type;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PairingRequest(this.api, this.deviceFingerprint, this.deviceName, this.deviceType, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PairingRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows only if the coroutine was resumed with a failure; the body has no suspension
        // points of its own.
        ResultKt.throwOnFailure(obj);
        // Device details come from the platform Build constants at call time, not from the
        // constructor arguments.
        Pair[] pairArr = new Pair[4];
        pairArr[0] = new Pair("manufacturer", Build.MANUFACTURER);
        pairArr[1] = new Pair("model", Build.MODEL);
        pairArr[2] = new Pair("sdk", new Integer(Build.VERSION.SDK_INT));
        pairArr[3] = new Pair("display", Build.DISPLAY);
        Map deviceInfo = MapsKt.mapOf(pairArr);
        // p_device_info is a nested map, so it is written as a JSON object inside the body, unlike
        // the string fields beside it.
        String json = this.api.gson.toJson(MapsKt.mapOf(new Pair("p_device_fingerprint", this.deviceFingerprint), new Pair("p_device_name", this.deviceName), new Pair("p_device_type", this.deviceType), new Pair("p_device_info", deviceInfo)));
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/player_request_pairing").headers(SupabaseApi.buildHeaders(this.api)).post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            Throwable cause = null;
            try {
                // The body of a failed reply is never read or logged; the response is still closed
                // by the finally block.
                if (!response.isSuccessful()) {
                    return null;
                }
                ResponseBody body = response.body();
                String string = body != null ? body.string() : null;
                JSONObject jsonObject = null;
                if (string != null) {
                    try {
                        // JSONObject accepts only an object at the top level, so a reply that is a
                        // JSON array or plain text fails here and falls back to null.
                        jsonObject = new JSONObject(string);
                    } catch (Exception e) {
                        // A body that is not a JSON object yields no result
                        jsonObject = null;
                    }
                }
                // Null here covers both a missing body and a body that could not be parsed, so
                // callers cannot tell the two apart.
                return jsonObject;
            } catch (Throwable th) {
                cause = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(response, cause);
            }
        } catch (Exception unused) {
            // Exceptions from the blocking call or from reading the body are swallowed without
            // logging and give null.
            return null;
        }
    }
}
