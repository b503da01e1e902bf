package app.mellatia.native_player.data.model;

import c5.a;

import g5.j_2;

/**
 * There is no SerializedName here, so name-based serialization uses the constant names and
 * renaming one changes stored values.
 */
public enum ConfigState {
   ACTIVE,
   STAGING,
   READY,
   FAILED,
   ROLLED_BACK;

   private static final a $ENTRIES;

   static {
      $ENTRIES = j_2.I(values());
   }

   public static a getEntries() {
      return $ENTRIES;
   }
}
