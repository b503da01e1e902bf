/*
 * Lists the kinds of condition. The SerializedName values make Gson read and write them as
 * lowercase snake-case strings rather than as the constant names.
 */
package app.mellatia.native_player.data.model;

import kotlin.enums.EnumEntries;

import com.google.gson.annotations.SerializedName;

import kotlin.enums.EnumEntriesKt;

public enum ConditionType {
   @SerializedName("device_tag")
   DEVICE_TAG,
   @SerializedName("device_type")
   DEVICE_TYPE,
   @SerializedName("location")
   LOCATION,
   @SerializedName("network")
   NETWORK,
   @SerializedName("custom")
   CUSTOM;

   /**
    * Built once from values() when the class loads and returned by getEntries as Kotlin's entries
    * list.
    */
   private static final EnumEntries $ENTRIES;

   static {
      $ENTRIES = EnumEntriesKt.enumEntries(values());
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
