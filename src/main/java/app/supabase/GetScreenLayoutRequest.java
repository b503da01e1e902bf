/*
 * Fetches the layout of a screen by id from the get_screen_layout RPC and parses the body with
 * Gson into a ScreenLayout, returning null when there is none. invoke clones the lambda through
 * create. invokeSuspend posts p_screen_id with a blocking OkHttp call and closes the response
 * before it returns.
 */
package app.supabase;

import android.util.Log;

import app.mellatia.native_player.data.model.ScreenLayout;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.text.StringsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.collections.MapsKt;

public final class GetScreenLayoutRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupabaseApi api;
    public final String screenId;

    public GetScreenLayoutRequest(SupabaseApi supabaseApi, String screenId, Continuation continuation) {
        super(2, continuation);
        this.api = supabaseApi;
        this.screenId = screenId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetScreenLayoutRequest(this.api, this.screenId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetScreenLayoutRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String json = this.api.gson.toJson(MapsKt.mapOf(new Pair("p_screen_id", this.screenId)));
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/get_screen_layout")
                .headers(SupabaseApi.buildHeaders(this.api))
                .post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            // execute blocks the thread running this coroutine, because invokeSuspend has no
            // suspension point.
            Response response = this.api.httpClient.newCall(request).execute();
            ScreenLayout screenLayout = null;
            // The response is closed whether or not reading it fails
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String string = body.string();
                        // Bodies that are blank, or exactly null or [], count as no layout and are
                        // never parsed. The match is exact, so a body such as [ ] still goes to
                        // Gson, and its failure is caught below.
                        if (string != null && !(StringsKt.isBlank(string) || Intrinsics.areEqual(string, "null") || Intrinsics.areEqual(string, "[]"))) {
                            try {
                                screenLayout = this.api.gson.fromJson(string, ScreenLayout.class);
                            } catch (Exception e) {
                                screenLayout = null;
                            }
                        }
                    }
                }
            } catch (Throwable failure) {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            CloseableKt.closeFinally(response, null);
            return screenLayout;
        } catch (Exception e) {
            Log.e("SupabaseApi", "getScreenLayout failed: " + e.getMessage());
            return null;
        }
    }
}
