/*
 * Lists the kinds of failure the watchdog reports, from app crashes and stalls in playback,
 * rendering or sync to network, heartbeat and device resource limits.
 */
package app.mellatia.native_player.watchdog;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * Failure types the watchdog can report.
 */
public enum IncidentType {
   APP_CRASH,
   ANR_DETECTED,
   OOM_DETECTED,
   UI_FROZEN,
   PLAYBACK_STALLED,
   MEDIA_STUCK,
   PLAYLIST_STUCK,
   RENDER_FROZEN,
   BLACK_SCREEN,
   SYNC_STALLED,
   MANIFEST_STALE,
   NETWORK_DOWN,
   HEARTBEAT_MISSING,
   CPU_CRITICAL,
   RAM_CRITICAL,
   STORAGE_CRITICAL,
   TEMPERATURE_CRITICAL,
   DISK_READ_ONLY;

   /**
    * Built once from values(), so getEntries() returns the same list in declaration order.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
