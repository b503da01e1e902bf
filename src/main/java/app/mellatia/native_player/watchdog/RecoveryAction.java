package app.mellatia.native_player.watchdog;

import c5.a;

import g5.j_2;

/**
 * Recovery actions the watchdog can take.
 */
public enum RecoveryAction {
   NONE,
   GC_AGGRESSIVE,
   RESTART_PLAYBACK,
   SKIP_CURRENT_ITEM,
   RELOAD_PLAYLIST,
   FORCE_SYNC,
   RESTART_ACTIVITY,
   RESTART_PROCESS,
   REBOOT_DEVICE,
   ENTER_DEGRADED_MODE,
   CLEAR_CACHE_PARTIAL,
   REDUCE_QUALITY;

   private static final a $ENTRIES = j_2.I(values());

   public static a getEntries() {
      return $ENTRIES;
   }
}
