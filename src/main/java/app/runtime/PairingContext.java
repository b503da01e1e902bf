/*
 * Immutable value describing pairing state: three nullable identifier strings plus two flags.
 * equals and hashCode treat a null string as a value in its own right. Two contexts with the same
 * flags and all-null identifiers are therefore equal and hash alike.
 */
package app.runtime;

import kotlin.jvm.internal.Intrinsics;

public final class PairingContext {

    public final boolean isPaired;

    public final String screenCode;

    public final String screenId;

    public final String tenantId;

    public final boolean authTokenPresent;

    public PairingContext(boolean isPaired, String screenCode, String screenId, String tenantId, boolean authTokenPresent) {
      this.isPaired = isPaired;
      this.screenCode = screenCode;
      this.screenId = screenId;
      this.tenantId = tenantId;
      this.authTokenPresent = authTokenPresent;
   }

   /**
    * The strings go through Intrinsics.areEqual, which is true when both are null and false when
    * only one is.
    */
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof PairingContext)) {
         return false;
      } else {
         PairingContext that = (PairingContext)other;
         if (this.isPaired != that.isPaired) {
            return false;
         } else if (!Intrinsics.areEqual(this.screenCode, that.screenCode)) {
            return false;
         } else if (!Intrinsics.areEqual(this.screenId, that.screenId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.tenantId, that.tenantId)) {
            return false;
         } else {
            return this.authTokenPresent == that.authTokenPresent;
         }
      }
   }

   /**
    * A null string contributes 0, which keeps hashCode consistent with equals. A null screenCode
    * and a set screenCode change the result only through that term times 31³.
    */
   @Override
   public final int hashCode() {
      int pairedHash = Boolean.hashCode(this.isPaired);
      int codeHash = this.screenCode == null ? 0 : this.screenCode.hashCode();
      int idHash = this.screenId == null ? 0 : this.screenId.hashCode();
      int tenantHash;
      if (this.tenantId == null) {
         tenantHash = 0;
      } else {
         tenantHash = this.tenantId.hashCode();
      }

      int tokenHash = Boolean.hashCode(this.authTokenPresent);
      return (((pairedHash * 31 + codeHash) * 31 + idHash) * 31 + tenantHash) * 31 + tokenHash;
   }

   /**
    * Null identifiers print as the word null, for example PairingContext(isPaired=false,
    * screenCode=null, ...).
    */
   @Override
   public final String toString() {
      return "PairingContext(isPaired=" + this.isPaired + ", screenCode=" + this.screenCode + ", screenId=" + this.screenId + ", tenantId=" + this.tenantId + ", authTokenPresent=" + this.authTokenPresent + ")";
   }
}
