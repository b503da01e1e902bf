/*
 * Immutable value holding boot bookkeeping: whether the previous shutdown was dirty, a boot count,
 * and three millisecond figures. Equality, hashing and the text form each cover all five fields,
 * so two instances built from the same values can stand in for each other as map keys or set
 * members.
 */
package app.runtime;

public final class BootInfo {


    public final boolean wasDirtyShutdown;

    public final int bootCount;

    public final long lastCleanShutdownMs;

    public final long lastBootMs;

    public final long uptimeSinceLastBootMs;



    public BootInfo(boolean wasDirtyShutdown, int bootCount, long lastCleanShutdownMs, long lastBootMs, long uptimeSinceLastBootMs) {
      this.wasDirtyShutdown = wasDirtyShutdown;
      this.bootCount = bootCount;
      this.lastCleanShutdownMs = lastCleanShutdownMs;
      this.lastBootMs = lastBootMs;
      this.uptimeSinceLastBootMs = uptimeSinceLastBootMs;
   }

   /**
    * Checks the fields in declaration order and returns at the first mismatch. All comparisons are
    * on primitives, so no null handling is needed.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BootInfo)) {
         return false;
      } else {
         BootInfo that = (BootInfo)other;
         if (this.wasDirtyShutdown != that.wasDirtyShutdown) {
            return false;
         } else if (this.bootCount != that.bootCount) {
            return false;
         } else if (this.lastCleanShutdownMs != that.lastCleanShutdownMs) {
            return false;
         } else if (this.lastBootMs != that.lastBootMs) {
            return false;
         } else {
            return this.uptimeSinceLastBootMs == that.uptimeSinceLastBootMs;
         }
      }
   }

   /**
    * Folds the five field hashes with multiplier 31, matching equals field for field. Longs hash
    * as their high word XOR their low word. Boolean.hashCode gives 1231 for true and 1237 for
    * false, so two records that differ only in wasDirtyShutdown hash 6 × 31⁴ apart.
    */
   @Override
   public final int hashCode() {
      int dirtyHash = Boolean.hashCode(this.wasDirtyShutdown);
      int countHash = Integer.hashCode(this.bootCount);
      int cleanHash = Long.hashCode(this.lastCleanShutdownMs);
      int bootHash = Long.hashCode(this.lastBootMs);
      int uptimeHash = Long.hashCode(this.uptimeSinceLastBootMs);
      return (((dirtyHash * 31 + countHash) * 31 + cleanHash) * 31 + bootHash) * 31 + uptimeHash;
   }

   /**
    * Produces text like BootInfo(wasDirtyShutdown=false, bootCount=3, ...), with the longs printed
    * as raw millisecond numbers.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("BootInfo(wasDirtyShutdown=");
      builder.append(this.wasDirtyShutdown);
      builder.append(", bootCount=");
      builder.append(this.bootCount);
      builder.append(", lastCleanShutdownMs=");
      builder.append(this.lastCleanShutdownMs);
      builder.append(", lastBootMs=");
      builder.append(this.lastBootMs);
      builder.append(", uptimeSinceLastBootMs=");
      builder.append(this.uptimeSinceLastBootMs);
      builder.append(")");
      return builder.toString();
   }
}
