/*
 * An immutable value type for one structured log entry with ten fields, including level, category,
 * severity, correlation and session ids, a sequence number, a device timestamp and a context map.
 * equals compares all ten fields, hashCode mixes them with a multiplier of 31, and toString prints
 * them in declaration order. Only deviceTimestamp carries SerializedName, which fixes its JSON key
 * as device_timestamp.
 */
package app.runtime;

import app.sync.DataClassMethods;
import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.Objects;

public final class StructuredLog {
   public final String level;
   public final String message;
   public final String code;
   public final String category;
   public final String severity;
   public final String correlationId;
   public final String sessionId;
   /**
    * A primitive int, so it is compared with != rather than Objects.equals.
    */
   public final int sequenceNumber;
   @SerializedName("device_timestamp")
   public final String deviceTimestamp;
   /**
    * Compared with Map.equals, so two maps with the same entries are equal regardless of iteration
    * order.
    */
   public final Map context;

   public StructuredLog(String level, String message, String code, String category, String severity, String correlationId, String sessionId, int sequenceNumber, String deviceTimestamp, Map context) {
      this.level = level;
      this.message = message;
      this.code = code;
      this.category = category;
      this.severity = severity;
      this.correlationId = correlationId;
      this.sessionId = sessionId;
      this.sequenceNumber = sequenceNumber;
      this.deviceTimestamp = deviceTimestamp;
      this.context = context;
   }

   @Override
   public final boolean equals(Object other) {
      // The identity check returns early before any field is compared.
      if (this == other) {
         return true;
      } else if (!(other instanceof StructuredLog)) {
         return false;
      } else {
         StructuredLog that = (StructuredLog) other;
         // Objects.equals treats two nulls as equal, so absent optional fields still compare
         // equal.
         if (!Objects.equals(this.level, that.level)) {
            return false;
         } else if (!Objects.equals(this.message, that.message)) {
            return false;
         } else if (!Objects.equals(this.code, that.code)) {
            return false;
         } else if (!Objects.equals(this.category, that.category)) {
            return false;
         } else if (!Objects.equals(this.severity, that.severity)) {
            return false;
         } else if (!Objects.equals(this.correlationId, that.correlationId)) {
            return false;
         } else if (!Objects.equals(this.sessionId, that.sessionId)) {
            return false;
         } else if (this.sequenceNumber != that.sequenceNumber) {
            return false;
         } else if (!Objects.equals(this.deviceTimestamp, that.deviceTimestamp)) {
            return false;
         } else {
            return Objects.equals(this.context, that.context);
         }
      }
   }

   @Override
   public final int hashCode() {
      // level seeds the hash. Each later field is mixed in, and code and correlationId are mixed
      // inline as (result + hash, or 0 for null) * 31.
      int result = this.level.hashCode() * 31;
      result = DataClassMethods.hashObject(this.message, result, 31);
      result = (result + (this.code == null ? 0 : this.code.hashCode())) * 31;
      result = DataClassMethods.hashObject(this.category, result, 31);
      result = DataClassMethods.hashObject(this.severity, result, 31);
      result = (result + (this.correlationId == null ? 0 : this.correlationId.hashCode())) * 31;
      result = DataClassMethods.hashObject(this.sessionId, result, 31);
      result = DataClassMethods.hashInt(this.sequenceNumber, result, 31);
      result = DataClassMethods.hashObject(this.deviceTimestamp, result, 31);
      // The context hash is added last with no final multiply. A null context contributes 0.
      return result + (this.context != null ? this.context.hashCode() : 0);
   }

   @Override
   public final String toString() {
      // Prints message and the whole context map in full.
      return "StructuredLog(level=" + this.level + ", message=" + this.message + ", code=" + this.code + ", category=" + this.category + ", severity=" + this.severity + ", correlationId=" + this.correlationId + ", sessionId=" + this.sessionId + ", sequenceNumber=" + this.sequenceNumber + ", deviceTimestamp=" + this.deviceTimestamp + ", context=" + this.context + ")";
   }
}
