package app.supabase;

import app.mellatia.native_player.data.model.ScreenLayout;

import i5.Function2;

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

/**
 * Fetches the screen's layout from get_screen_layout. It yields a ScreenLayout, or null when there
 * is none or the call fails.
 */
public final class GetScreenLayoutRequest extends SuspendLambda implements Function2 {
    public final SupabaseApi this$0;
    public final String $screenId;

    public GetScreenLayoutRequest(SupabaseApi supabaseApi, String screenId, Continuation continuation) {
        super(2, continuation);
        this.this$0 = supabaseApi;
        this.$screenId = screenId;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new GetScreenLayoutRequest(this.this$0, this.$screenId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetScreenLayoutRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        b0_2.E0(obj);
        String json = this.this$0.gson.toJson(g0_2.Q(new Pair("p_screen_id", this.$screenId)));
        Request request = new Request.Builder().url(this.this$0.url + "/rest/v1/rpc/get_screen_layout")
                .headers(SupabaseApi.buildHeaders(this.this$0))
                .post(RequestBody.Companion.create(json, this.this$0.jsonMediaType)).build();
        try {
            Response response = this.this$0.httpClient.newCall(request).execute();
            ScreenLayout screenLayout = null;
            // The response is closed whether or not reading it fails
            try {
                // A non-2xx status yields null without any log entry.
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String string = body.string();
                        // The literal bodies "null" and "[]" mean no layout and skip parsing. Gson
                        // would throw on "[]", because it is an array and not an object.
                        if (string != null && !(k_2.n1(string) || Intrinsics.areEqual(string, "null") || Intrinsics.areEqual(string, "[]"))) {
                            try {
                                screenLayout = this.this$0.gson.fromJson(string, ScreenLayout.class);
                            } catch (Exception e) {
                                screenLayout = null;
                            }
                        }
                    }
                }
            } catch (Throwable failure) {
                j_2.s(response, failure);
                throw failure;
            }
            j_2.s(response, null);
            return screenLayout;
        } catch (Exception e) {
            // The message is logged without a stack trace.
            android.support.v4.media.session.a.y("getScreenLayout failed: ", e.getMessage(), "SupabaseApi");
            return null;
        }
    }
}
