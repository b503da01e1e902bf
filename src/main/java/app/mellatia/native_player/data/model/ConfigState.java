/*
 * Lists the states a configuration can be in; without SerializedName annotations, Gson uses the
 * constant names as written.
 */
package app.mellatia.native_player.data.model;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum ConfigState {
   ACTIVE,
   STAGING,
   READY,
   FAILED,
   ROLLED_BACK;

   private static final EnumEntries $ENTRIES;

   static {
      $ENTRIES = EnumEntriesKt.enumEntries(values());
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
