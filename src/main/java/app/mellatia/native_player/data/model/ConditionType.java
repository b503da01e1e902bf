package app.mellatia.native_player.data.model;

import c5.a;

import com.google.gson.annotations.SerializedName;

import g5.j_2;

/**
 * Gson reads and writes the SerializedName strings, not the constant names; changing a string
 * breaks existing JSON, while renaming a constant does not.
 */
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

   private static final a $ENTRIES;

   static {
      $ENTRIES = j_2.I(values());
   }

   public static a getEntries() {
      return $ENTRIES;
   }
}
