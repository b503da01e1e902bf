/*
 * Enumerates the recovery steps the watchdog can choose, covering playback, playlist, sync,
 * activity and process restarts, device reboot, degraded mode, cache clearing and quality
 * reduction.
 */
package app.mellatia.native_player.watchdog;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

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

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
