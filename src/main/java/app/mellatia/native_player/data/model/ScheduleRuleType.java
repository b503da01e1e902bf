package app.mellatia.native_player.data.model;

import c5.a;

import com.google.gson.annotations.SerializedName;

import g5.j_2;

/**
 * Gson matches these lowercase strings rather than the constant names, and an unrecognised value
 * in JSON becomes null instead of failing.
 */
public enum ScheduleRuleType {
   @SerializedName("daypart")
   DAYPART,
   @SerializedName("weekly")
   WEEKLY,
   @SerializedName("one_shot")
   ONE_SHOT,
   @SerializedName("holiday")
   HOLIDAY,
   @SerializedName("campaign")
   CAMPAIGN,
   @SerializedName("emergency")
   EMERGENCY,
   @SerializedName("maintenance")
   MAINTENANCE,
   @SerializedName("fallback")
   FALLBACK;

   private static final a $ENTRIES;

   static {
      $ENTRIES = j_2.I(values());
   }

   public static a getEntries() {
      return $ENTRIES;
   }
}
