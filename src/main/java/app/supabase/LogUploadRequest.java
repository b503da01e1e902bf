/*
 * Uploads a list of player log entries for one screen to the player-upload-logs function and
 * returns only whether the call succeeded. The coroutine body builds a two-key JSON body, posts it
 * with the shared client's headers and HTTP client, and maps the outcome to a Boolean.
 */
package app.supabase;

import com.google.gson.Gson;

import java.util.List;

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

public final class LogUploadRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Serialized as given by the client's Gson, so each element must be something Gson can
     * convert.
     */
    public final List logs;
    public final String screenId;
    public final SupabaseApi api;

    public LogUploadRequest(SupabaseApi client, String screenId, List logs, Continuation continuation) {
        super(2, continuation);
        this.logs = logs;
        this.api = client;
        this.screenId = screenId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LogUploadRequest(this.api, this.screenId, this.logs, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((LogUploadRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows only if the coroutine was resumed with a failure; the body has no suspension
        // points of its own.
        ResultKt.throwOnFailure(obj);
        Gson gson = this.api.gson;
        Pair[] pairArr = new Pair[2];
        pairArr[0] = new Pair("screen_id", this.screenId);
        pairArr[1] = new Pair("logs", this.logs);
        // The body has the shape {"screen_id": ..., "logs": [...]}.
        String json = gson.toJson(MapsKt.mapOf(pairArr));
        Request request = new Request.Builder().url(this.api.baseUrl + "/functions/v1/player-upload-logs").headers(SupabaseApi.buildHeaders(this.api)).post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            Throwable cause = null;
            try {
                // Only the status code decides the result, so any 2xx reply returns true and the
                // response body is never read.
                return Boolean.valueOf(response.isSuccessful());
            } catch (Throwable th) {
                cause = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(response, cause);
            }
        } catch (Exception unused) {
            // Any exception from the blocking call, such as a timeout or a dropped connection,
            // gives false, the same result as an HTTP error.
            return Boolean.FALSE;
        }
    }
}
