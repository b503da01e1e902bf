/*
 * Fetches the player manifest for a screen code from the player_get_manifest RPC and maps the body
 * with Gson into a PlayerManifest, or null. Each step is logged under the SupabaseApi tag. HTTP
 * errors, a missing body, a null parse and any exception are logged as errors, while the raw body
 * and a summary of the parsed manifest are info lines. invoke clones the lambda through create,
 * and invokeSuspend makes a blocking call and closes the response on every path.
 */
package app.supabase;

import android.util.Log;

import app.mellatia.native_player.data.model.PlayerManifest;
import app.mellatia.native_player.data.model.PlaylistInfo;
import app.mellatia.native_player.data.model.PlaylistItem;

import kotlin.jvm.functions.Function2;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import kotlin.text.StringsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.collections.MapsKt;

public final class GetManifestRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SupabaseApi api;
    public final String screenCode;

    public GetManifestRequest(SupabaseApi supabaseApi, String screenCode, Continuation continuation) {
        super(2, continuation);
        this.api = supabaseApi;
        this.screenCode = screenCode;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GetManifestRequest(this.api, this.screenCode, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((GetManifestRequest) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String json = this.api.gson.toJson(MapsKt.mapOf(new Pair("p_screen_code", this.screenCode)));
        Request request = new Request.Builder().url(this.api.baseUrl + "/rest/v1/rpc/player_get_manifest")
                .headers(SupabaseApi.buildHeaders(this.api))
                .post(RequestBody.Companion.create(json, this.api.jsonMediaType)).build();
        try {
            Response response = this.api.httpClient.newCall(request).execute();
            PlayerManifest playerManifest = null;
            // The response is closed whether or not reading it fails
            try {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    String responseText = body != null ? body.string() : null;
                    if (responseText == null) {
                        Log.e("SupabaseApi", "getManifest: null response body");
                    } else {
                        // Only the first 200 characters of the body are logged. A 5000-character
                        // manifest shows as (5000 chars) followed by its opening fragment.
                        Log.i("SupabaseApi", "getManifest response (" + responseText.length() + " chars): " + StringsKt.take(responseText, 200));
                        // A Gson syntax error is not caught here. It passes through the closing
                        // catch below and ends in the outer catch, which logs it and returns null.
                        playerManifest = this.api.gson.fromJson(responseText, PlayerManifest.class);
                        // Gson yields null rather than throwing for an empty body, so this check
                        // is needed in addition to the exception path.
                        if (playerManifest == null) {
                            Log.e("SupabaseApi", "getManifest: Gson returned null from JSON");
                        } else {
                            String version = playerManifest.getVersion();
                            PlaylistInfo playlist = playerManifest.getPlaylist();
                            String playlistId = playlist != null ? playlist.getId() : null;
                            PlaylistInfo playlistWithItems = playerManifest.getPlaylist();
                            List<PlaylistItem> items;
                            Integer itemCount;
                            // itemCount stays null when the manifest has no playlist or the
                            // playlist has no items list. The log then reads items=null instead of
                            // items=0.
                            if (playlistWithItems != null && (items = playlistWithItems.getItems()) != null) {
                                itemCount = items.size();
                            } else {
                                itemCount = null;
                            }
                            Log.i("SupabaseApi", "getManifest parsed OK: v=" + version + ", playlist=" + playlistId + ", items=" + itemCount);
                        }
                    }
                } else {
                    Log.e("SupabaseApi", "getManifest HTTP error: " + response.code() + " " + response.message());
                }
            } catch (Throwable failure) {
                CloseableKt.closeFinally(response, failure);
                throw failure;
            }
            CloseableKt.closeFinally(response, null);
            return playerManifest;
        } catch (Exception e) {
            // Logs the exception class, message and stack trace, then returns null like every
            // other failure here.
            Log.e("SupabaseApi", "getManifest EXCEPTION: " + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
            return null;
        }
    }
}
