/*
 * Value record tying a transaction id to a SyncCursor state, an optional version, a start time and
 * a map of per-phase data, with equals, hashCode and toString over all five fields.
 */
package app.sync;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

public final class JournalRecord {
    public final Map phaseData;
    public final SyncCursor state;
    public final long startedAt;
    public final String transactionId;
    public final String version;

    /**
     * transactionId and state are null-checked and version may be null; phaseData keeps the
     * caller's map reference, so later changes to that map show through equals and hashCode.
     */
    public JournalRecord(final String transactionId, final SyncCursor state, final String version, final long startedAt, final Map phaseData) {
        Intrinsics.checkNotNullParameter(transactionId, "transactionId");
        Intrinsics.checkNotNullParameter(state, "state");
        this.transactionId = transactionId;
        this.state = state;
        this.version = version;
        this.startedAt = startedAt;
        this.phaseData = phaseData;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JournalRecord)) {
            return false;
        }
        final JournalRecord journalRecord = (JournalRecord)o;
        // state is compared with ==, by reference, while the other object fields use
        // Intrinsics.areEqual.
        return Intrinsics.areEqual(this.transactionId, journalRecord.transactionId) && this.state == journalRecord.state && Intrinsics.areEqual(this.version, journalRecord.version) && this.startedAt == journalRecord.startedAt && Intrinsics.areEqual(this.phaseData, journalRecord.phaseData);
    }

    @Override
    public int hashCode() {
        // Folds transactionId, state, version (0 when null), startedAt and phaseData with
        // multiplier 31, so a null version adds nothing beyond the running sum times 31.
        final int hashCode = this.transactionId.hashCode();
        final int hashCode2 = this.state.hashCode();
        final String version = this.version;
        int hashCode3 = 0;
        int hashCode4;
        if (version == null) {
            hashCode4 = 0;
        }
        else {
            hashCode4 = version.hashCode();
        }
        if (hashCode4 != 0) {
            hashCode3 = hashCode4;
        }
        return (((hashCode * 31 + hashCode2) * 31 + hashCode3) * 31 + Long.hashCode(this.startedAt)) * 31 + this.phaseData.hashCode();
    }

    @Override
    public String toString() {
        return "JournalRecord(transactionId=" + this.transactionId + ", state=" + this.state + ", version=" + this.version + ", startedAt=" + this.startedAt + ", phaseData=" + this.phaseData + ')';
    }
}
