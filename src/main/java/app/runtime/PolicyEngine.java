package app.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Loads any cached policy once at construction; a missing or unreadable cache leaves nothing
 * loaded and is never fatal.
 */
public final class PolicyEngine {
    public final Context context;
    public final DeviceIdentity identity;
    public final Gson gson;
    public final Lazy settings;

    public PolicyEngine(Context context, DeviceIdentity identity, Gson gson) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(gson, "gson");
        this.context = context;
        this.identity = identity;
        this.gson = gson;
        this.settings = LazyKt.lazy(() -> context.getSharedPreferences("policy_engine", Context.MODE_PRIVATE));
        // Reading, parsing and the non-null checks all sit in this try, so any failure becomes a
        // logged warning instead of a constructor exception.
        try {
            Object value = this.settings.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
            String string = ((SharedPreferences) value).getString("active_policies", null);
            // Null means the key was never written, so nothing is parsed.
            if (string != null) {
                DevicePolicy policy = gson.fromJson(string, DevicePolicy.class);
                Intrinsics.checkNotNullExpressionValue(policy, "fromJson(...)");
                policy.getClass();
                Log.i("PolicyEngine", new StringBuilder("Loaded cached policy v").append(policy.getVersion()).toString());
            }
        } catch (Exception e) {
            Log.w("PolicyEngine", "Failed to load cached policy", e);
        }
    }

    public final void applyPolicy(DevicePolicy policy) {
        policy.getClass();
        // The applied policy becomes the active one that the constructor loads on the next start.
        ((SharedPreferences) this.settings.getValue()).edit().putString("active_policies", this.gson.toJson(policy)).apply();
        Log.i("PolicyEngine", "Applied policy v" + policy.getVersion());
    }
}
