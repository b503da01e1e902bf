package app.mellatia.native_player.watchdog;

import c5.a;

import g5.j_2;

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
   private static final a $ENTRIES = j_2.I(values());
   private final int weight;

   public final int getWeight() {
      return this.weight;
   }

   IncidentSeverity(int weight) {
      this.weight = weight;
   }

   public static a getEntries() {
      return $ENTRIES;
   }
}
