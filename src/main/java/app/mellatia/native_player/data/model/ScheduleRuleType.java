/*
 * Lists the kinds of schedule rule, from dayparts and weekly rules to emergency, maintenance and
 * fallback. The SerializedName values let Gson map the lowercase snake-case strings in JSON, such
 * as one_shot, to these constants.
 */
package app.mellatia.native_player.data.model;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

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

   /**
    * Filled once in the static block from values() and returned unchanged by getEntries.
    */
   private static final EnumEntries $ENTRIES;

   static {
      $ENTRIES = EnumEntriesKt.enumEntries(values());
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
