/*
 * Acknowledges a command by POSTing its id and status as JSON to the player_ack_command RPC, and
 * reports whether the server answered with a 2xx code. The class is a two-argument coroutine
 * lambda. invoke builds a fresh copy through create and then runs invokeSuspend, which blocks on a
 * synchronous OkHttp call because it has no suspension point.
 */
package app.supabase;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AckCommandRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupabaseApi api;
    public final String commandId;
    public final String status;

    public AckCommandRequest(SupabaseApi supabaseApi, String commandId, String status, Continuation continuation) {
        super(2, continuation);
        this.api = supabaseApi;
        this.commandId = commandId;
        this.status = status;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AckCommandRequest(this.api, this.commandId, this.status, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The scope is cast but not otherwise used. The request depends only on the fields that
        // create copies.
        return ((AckCommandRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the value passed in is a failed Result, so a failure handed to the coroutine
        // surfaces before any request is sent.
        ResultKt.throwOnFailure(obj);
        String json = this.api.gson.toJson(MapsKt.mapOf(
                new Pair("p_command_id", this.commandId),
                new Pair("p_status", this.status)));
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/player_ack_command")
                .headers(SupabaseApi.buildHeaders(this.api))
                .post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            boolean isSuccessful;
            // The response is closed whether or not reading it fails
            try {
                isSuccessful = response.isSuccessful();
            } catch (Throwable failure) {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            CloseableKt.closeFinally(response, null);
            return isSuccessful;
        } catch (Exception e) {
            return false;
        }
    }
}
