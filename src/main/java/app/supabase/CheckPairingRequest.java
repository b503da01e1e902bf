/*
 * Asks the player_check_pairing RPC about a pairing code, posted as p_code, and returns the
 * response body as a JSONObject, or null. invoke clones the lambda through create. invokeSuspend
 * then makes a blocking OkHttp call and closes the response before returning.
 */
package app.supabase;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.collections.MapsKt;

public final class CheckPairingRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupabaseApi api;
    public final String pairingCode;

    public CheckPairingRequest(SupabaseApi supabaseApi, String pairingCode, Continuation continuation) {
        super(2, continuation);
        this.api = supabaseApi;
        this.pairingCode = pairingCode;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CheckPairingRequest(this.api, this.pairingCode, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CheckPairingRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String json = this.api.gson.toJson(MapsKt.mapOf(new Pair("p_code", this.pairingCode)));
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/player_check_pairing")
                .headers(SupabaseApi.buildHeaders(this.api))
                .post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            JSONObject jsonObject = null;
            // The response is closed whether or not reading it fails
            try {
                // A non-2xx status, a missing body and an unparseable body all leave the result
                // null. That is the same value returned on a network failure.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String string = body.string();
                        if (string != null) {
                            // JSONObject accepts only an object, so a body such as [] or a bare
                            // null throws here. It is turned into null rather than escaping.
                            try {
                                jsonObject = new JSONObject(string);
                            } catch (Exception e) {
                                jsonObject = null;
                            }
                        }
                    }
                }
            } catch (Throwable failure) {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            CloseableKt.closeFinally(response, null);
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }
}
