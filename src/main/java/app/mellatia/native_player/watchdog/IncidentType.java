package app.mellatia.native_player.watchdog;

import c5.a;

import g5.j_2;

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
    * Created once from values() and shared by every getEntries() call.
    */
   private static final a $ENTRIES = j_2.I(values());

   public static a getEntries() {
      return $ENTRIES;
   }
}
