package app.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import kotlin.jvm.internal.Intrinsics;
import u4.g_2;

/**
 * Loads any cached policy once at construction; a missing or unreadable cache leaves nothing
 * loaded and is never fatal.
 */
public final class PolicyEngine {
    public final Context context;
    public final DeviceIdentity identity;
    public final Gson gson;
    public final g_2 settings;

    public PolicyEngine(Context context, DeviceIdentity identity, Gson gson) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(gson, "gson");
        this.context = context;
        this.identity = identity;
        this.gson = gson;
        androidx.lifecycle.s0_2 settingsInitializer = new androidx.lifecycle.s0_2(6, this);
        this.settings = new g_2(settingsInitializer);
        // Reading, parsing and the non-null checks all sit in this try, so any failure becomes a
        // logged warning instead of a constructor exception.
        try {
            Object value = this.settings.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
            String string = ((SharedPreferences) value).getString("active_policies", null);
            // Null means the key was never written, so nothing is parsed.
            if (string != null) {
                Object json = gson.fromJson(string, PersistContinuation.class);
                Intrinsics.checkNotNullExpressionValue(json, "fromJson(...)");
                ((PersistContinuation) json).getClass();
                Log.i("PolicyEngine", new StringBuilder("Loaded cached policy v").append((String) null).toString());
            }
        } catch (Exception e) {
            Log.w("PolicyEngine", "Failed to load cached policy", e);
        }
    }

    public final void applyPolicy(PersistContinuation policy) {
        policy.getClass();
        throw null;
    }
}
