/*
 * Builds two state flows, one for incidents and one for the unresolved count. The constructor
 * restores both from JSON stored under the key active_incidents in the private preferences file
 * incident_tracker. Each public flow is the same object as its underscored twin, so a write
 * through either one is seen by every collector.
 */
package app.runtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.mellatia.native_player.watchdog.Incident;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Tracks active incidents for the local device.
 * Active incidents are restored from SharedPreferences on creation.
 */
public final class IncidentTracker {
   private static final String TAG = "IncidentTracker";

   public CoroutineScope scope;
   public final Context context;

   // flows
   public final MutableStateFlow _incidents;
   public final MutableStateFlow incidents;
   public final MutableStateFlow _activeCount;
   public final MutableStateFlow activeCount;


   public IncidentTracker(Context appContext, Telemetry telemetry, Gson gson) {
      Intrinsics.checkNotNullParameter(appContext, "context");
      Intrinsics.checkNotNullParameter(telemetry, "telemetry");
      Intrinsics.checkNotNullParameter(gson, "gson");
      this.context = appContext;

      // Lazy, but read straight away below, so the preferences file is opened during construction.
      Lazy prefs = LazyKt.lazy(() -> appContext.getSharedPreferences("incident_tracker", Context.MODE_PRIVATE));

      List emptyList = CollectionsKt.emptyList();
      _incidents = StateFlowKt.MutableStateFlow(emptyList);
      incidents = _incidents;

      this._activeCount = StateFlowKt.MutableStateFlow(0);
      activeCount = this._activeCount;

      try {
         Object prefsValue = prefs.getValue();
         Intrinsics.checkNotNullExpressionValue(prefsValue, "getValue(...)");
         SharedPreferences sp = (SharedPreferences)prefsValue;
         // A missing key leaves the list empty and the count at zero.
         String json = sp.getString("active_incidents", null);
         if (json != null) {
            Type type = TypeToken.getParameterized(List.class, Incident.class).getType();
            // Gson returns null for input such as the literal null, and that case falls back to
            // the empty list.
            List parsed = gson.fromJson(json, type);
            if (parsed == null) {
               parsed = emptyList;
            }

            incidents.setValue(parsed);

            // hydrate counter: the incidents not yet resolved
            int active = 0;
            if (!parsed.isEmpty()) {
               Iterator it = parsed.iterator();
               while (it.hasNext()) {
                  // Example: three stored incidents with one resolved give an active count of 2.
                  if (!((Incident) it.next()).getResolved()) active++;
               }
            }
            activeCount.setValue(active);
         }
      } catch (Exception e) {
         // Any failure, including malformed JSON, is logged and swallowed, so the constructor does
         // not throw from this block. The flows keep whatever values they held at that point.
         Log.e(TAG, "Failed to load incidents", e);
      }
   }
}
