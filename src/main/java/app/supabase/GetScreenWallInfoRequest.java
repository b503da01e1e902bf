package app.supabase;

import android.util.Log;

import app.mellatia.native_player.data.model.WallInfo;

import i5.Function2;

import java.lang.reflect.Type;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import p5.k_2;

import b5.SuspendLambda;
import b5.Intrinsics;
import s1.b0_2;
import a5.CoroutineSingletons;
import g5.j_2;
import u4.Pair;
import u4.Unit;
import z4.Continuation;
import app.scheduling.g0_2;

import v4.o_2;

/**
 * Fetches the walls for a screen from get_screen_wall_info. The body is a JSON array of WallInfo,
 * and the result is the element o_2.b1 takes from the parsed list, or null.
 */
public final class GetScreenWallInfoRequest extends SuspendLambda implements Function2 {
    public final SupabaseApi this$0;
    public final String $screenId;

    public GetScreenWallInfoRequest(SupabaseApi supabaseApi, String screenId, Continuation continuation) {
        super(2, continuation);
        this.this$0 = supabaseApi;
        this.$screenId = screenId;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new GetScreenWallInfoRequest(this.this$0, this.$screenId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetScreenWallInfoRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        b0_2.E0(obj);
        String json = this.this$0.gson.toJson(g0_2.Q(new Pair("p_screen_id", this.$screenId)));
        Request request = new Request.Builder().url(this.this$0.url + "/rest/v1/rpc/get_screen_wall_info")
                .headers(SupabaseApi.buildHeaders(this.this$0))
                .post(RequestBody.Companion.create(json, this.this$0.jsonMediaType)).build();
        try {
            Response response = this.this$0.httpClient.newCall(request).execute();
            WallInfo first = null;
            // The response is closed whether or not reading it fails
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseText = body.string();
                        // The literal bodies "[]" and "null" mean the screen has no wall, and they
                        // skip parsing.
                        if (responseText != null && !k_2.n1(responseText) && !Intrinsics.areEqual(responseText, "[]") && !Intrinsics.areEqual(responseText, "null")) {
                            // The TypeToken subclass keeps the List element type at runtime.
                            // Without it, Gson would build generic maps instead of WallInfo
                            // objects, and the cast below would fail later.
                            Type type = new WallInfoListType().getType();
                            List list = null;
                            try {
                                list = (List) this.this$0.gson.fromJson(responseText, type);
                            } catch (Exception e) {
                                // An unparseable body is treated as no wall
                            }
                            // If parsing failed, the list stays null and so does the result.
                            first = list != null ? (WallInfo) o_2.b1(list) : null;
                        }
                    }
                } else {
                    // A non-2xx status is logged only at debug level, and the result stays null.
                    Log.d("SupabaseApi", "getScreenWallInfo: HTTP " + response.code() + " (screen probably not in any wall)");
                }
            } catch (Throwable failure) {
                j_2.s(response, failure);
                throw failure;
            }
            j_2.s(response, null);
            return first;
        } catch (Exception e) {
            // Network and I/O failures end here and yield null.
            android.support.v4.media.session.a.y("getScreenWallInfo failed: ", e.getMessage(), "SupabaseApi");
            return null;
        }
    }
}
