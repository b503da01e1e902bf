/*
 * Looks up which wall, if any, a screen belongs to by posting p_screen_id to get_screen_wall_info
 * and reading the returned array. invoke clones the lambda through create. invokeSuspend makes a
 * blocking OkHttp call and closes the response on every path. It logs non-2xx statuses at debug
 * level and exceptions as errors.
 */
package app.supabase;

import android.util.Log;

import app.mellatia.native_player.data.model.WallInfo;

import kotlin.jvm.functions.Function2;

import java.lang.reflect.Type;
import java.util.List;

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

import kotlin.collections.CollectionsKt;

/**
 * Fetches the walls for a screen from get_screen_wall_info. The body is a JSON array of WallInfo,
 * and the result is the first element of the parsed list, or null.
 */
public final class GetScreenWallInfoRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupabaseApi api;
    public final String screenId;

    public GetScreenWallInfoRequest(SupabaseApi supabaseApi, String screenId, Continuation continuation) {
        super(2, continuation);
        this.api = supabaseApi;
        this.screenId = screenId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetScreenWallInfoRequest(this.api, this.screenId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetScreenWallInfoRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String json = this.api.gson.toJson(MapsKt.mapOf(new Pair("p_screen_id", this.screenId)));
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/get_screen_wall_info")
                .headers(SupabaseApi.buildHeaders(this.api))
                .post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            WallInfo first = null;
            // The response is closed whether or not reading it fails
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseText = body.string();
                        // Blank, [] and null bodies are skipped without parsing, so a screen
                        // outside any wall gives null with no log line. The comparison is exact,
                        // so padded forms still reach Gson.
                        if (responseText != null && !StringsKt.isBlank(responseText) && !Intrinsics.areEqual(responseText, "[]") && !Intrinsics.areEqual(responseText, "null")) {
                            // A TypeToken subclass keeps the List<WallInfo> element type, which a
                            // plain List.class would lose to erasure. This makes Gson build
                            // WallInfo objects instead of maps.
                            Type type = new WallInfoListType().getType();
                            List list = null;
                            try {
                                list = (List) this.api.gson.fromJson(responseText, type);
                            } catch (Exception e) {
                                // An unparseable body is treated as no wall
                            }
                            // For a body holding two walls, the list has two entries and only the
                            // first is returned. An empty parsed list also gives null through
                            // firstOrNull.
                            first = list != null ? (WallInfo) CollectionsKt.firstOrNull(list) : null;
                        }
                    }
                } else {
                    // A non-2xx status is logged at debug level only and returns null, the same
                    // result as a screen with no wall.
                    Log.d("SupabaseApi", "getScreenWallInfo: HTTP " + response.code() + " (screen probably not in any wall)");
                }
            } catch (Throwable failure) {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            CloseableKt.closeFinally(response, null);
            return first;
        } catch (Exception e) {
            Log.e("SupabaseApi", "getScreenWallInfo failed: " + e.getMessage());
            return null;
        }
    }
}
