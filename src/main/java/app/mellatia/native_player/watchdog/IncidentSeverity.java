package app.mellatia.native_player.watchdog;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

/**
 * Severity levels in ascending order of urgency.
 *
 * Weights:
 *   INFO=0  WARNING=5  ERROR=15  CRITICAL=30  FATAL=50
 */
public enum IncidentSeverity {
   INFO(0),
   WARNING(5),
   ERROR(15),
   CRITICAL(30),
   FATAL(50);

   /**
    * Built once from values(), so every getEntries() call returns this same object.
    */
   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final int weight;

   public final int getWeight() {
      return this.weight;
   }

   IncidentSeverity(int weight) {
      this.weight = weight;
   }

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
