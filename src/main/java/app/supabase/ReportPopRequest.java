/*
 * Posts a list of entries for one screen to the player-report-pop function and returns whether the
 * call succeeded. The coroutine body builds a two-key JSON body, sends it with the shared client's
 * headers and HTTP client, and maps the outcome to a Boolean.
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

public final class ReportPopRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Passed to Gson unchanged, so each element must be serializable by the client's Gson
     * configuration.
     */
    public final List entries;
    public final String screenId;
    public final SupabaseApi api;

    public ReportPopRequest(SupabaseApi client, String screenId, List entries, Continuation continuation) {
        super(2, continuation);
        this.entries = entries;
        this.api = client;
        this.screenId = screenId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ReportPopRequest(this.api, this.screenId, this.entries, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((ReportPopRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows only if the coroutine was resumed with a failure; the body has no suspension
        // points of its own.
        ResultKt.throwOnFailure(obj);
        Gson gson = this.api.gson;
        Pair[] pairArr = new Pair[2];
        pairArr[0] = new Pair("screen_id", this.screenId);
        pairArr[1] = new Pair("entries", this.entries);
        // The body has the shape {"screen_id": ..., "entries": [...]}.
        String json = gson.toJson(MapsKt.mapOf(pairArr));
        Request request = new Request.Builder().url(this.api.baseUrl + "/functions/v1/player-report-pop").headers(SupabaseApi.buildHeaders(this.api)).post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            Throwable cause = null;
            try {
                // Any 2xx status returns true without reading the response body; any other status
                // returns false.
                return Boolean.valueOf(response.isSuccessful());
            } catch (Throwable th) {
                cause = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(response, cause);
            }
        } catch (Exception unused) {
            // A network or I/O exception also gives false, so callers see a failed send and an
            // HTTP error the same way.
            return Boolean.FALSE;
        }
    }
}
