/*
 * Immutable log record for a sync step, holding a level, a phase, a message, an optional
 * transaction id and an optional detail map. It is stamped with the wall-clock time when built.
 * equals and hashCode include that timestamp, so two entries built from the same arguments are
 * equal only if they were created in the same millisecond.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class SyncLogEntry {
    public final LogLevel level;
    public final String message;
    public final SyncPhase phase;
    public final long timestamp;
    public final String transactionId;
    public final Map details;

    public SyncLogEntry(LogLevel logLevel, SyncPhase syncPhase, String message, String transactionId, Map details) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The timestamp comes from the system clock at construction and cannot be supplied by the
        // caller.
        this.timestamp = System.currentTimeMillis();
        this.level = logLevel;
        this.phase = syncPhase;
        this.message = message;
        this.transactionId = transactionId;
        this.details = details;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncLogEntry)) {
            return false;
        }
        SyncLogEntry syncLogEntry = (SyncLogEntry) obj;
        if (this.timestamp != syncLogEntry.timestamp) {
            return false;
        }
        if (this.level != syncLogEntry.level) {
            return false;
        }
        if (this.phase != syncLogEntry.phase) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, syncLogEntry.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.transactionId, syncLogEntry.transactionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.details, syncLogEntry.details)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int timestampHash = Long.hashCode(this.timestamp) * 31;
        int levelHash = (this.level.hashCode() + timestampHash) * 31;
        int phaseHash = (this.phase.hashCode() + levelHash) * 31;
        int messageHash = DataClassMethods.hashObject(this.message, phaseHash, 31);
        String txnId = this.transactionId;
        // A null transactionId or null details each contribute 0, so entries without them still
        // hash consistently with equals.
        int transactionHash = (messageHash + (txnId == null ? 0 : txnId.hashCode())) * 31;
        Map detailMap = this.details;
        return transactionHash + (detailMap != null ? detailMap.hashCode() : 0);
    }

    public final String toString() {
        return "SyncLogEntry(timestamp=" + this.timestamp + ", level=" + this.level + ", phase=" + this.phase + ", message=" + this.message + ", transactionId=" + this.transactionId + ", details=" + this.details + ")";
    }
}
