/*
 * Immutable value record of one journal transaction, holding its id, version, state string, start
 * and end times and a duration, with equals and hashCode kept consistent over the same six fields.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class JournalHistoryEntry {
    public final long durationMs;
    public final long endedAt;
    public final String state;
    public final long startedAt;
    public final String transactionId;
    public final String version;

    /**
     * Only transactionId is null-checked here; durationMs is stored as passed in, not derived from
     * endedAt minus startedAt, so the three times need not agree.
     */
    public JournalHistoryEntry(final String transactionId, final String version, final String state, final long startedAt, final long endedAt, final long durationMs) {
        Intrinsics.checkNotNullParameter(transactionId, "transactionId");
        this.transactionId = transactionId;
        this.version = version;
        this.state = state;
        this.startedAt = startedAt;
        this.endedAt = endedAt;
        this.durationMs = durationMs;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JournalHistoryEntry)) {
            return false;
        }
        final JournalHistoryEntry journalHistoryEntry = (JournalHistoryEntry)o;
        // Times are compared as exact long values; the strings go through Intrinsics.areEqual,
        // which treats two nulls as equal.
        return Intrinsics.areEqual(this.transactionId, journalHistoryEntry.transactionId) && Intrinsics.areEqual(this.version, journalHistoryEntry.version) && Intrinsics.areEqual(this.state, journalHistoryEntry.state) && this.startedAt == journalHistoryEntry.startedAt && this.endedAt == journalHistoryEntry.endedAt && this.durationMs == journalHistoryEntry.durationMs;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier fold over the fields in constructor order; a null version adds 0, and
        // each long adds Long.hashCode, its upper and lower 32 bits XORed, so a startedAt of 5
        // adds 5.
        final int hashCode = this.transactionId.hashCode();
        final String version = this.version;
        int hashCode2 = 0;
        int hashCode3;
        if (version == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = version.hashCode();
        }
        if (hashCode3 != 0) {
            hashCode2 = hashCode3;
        }
        return ((((hashCode * 31 + hashCode2) * 31 + this.state.hashCode()) * 31 + Long.hashCode(this.startedAt)) * 31 + Long.hashCode(this.endedAt)) * 31 + Long.hashCode(this.durationMs);
    }

    @Override
    public String toString() {
        return "JournalHistoryEntry(transactionId=" + this.transactionId + ", version=" + this.version + ", state=" + this.state + ", startedAt=" + this.startedAt + ", endedAt=" + this.endedAt + ", durationMs=" + this.durationMs + ')';
    }
}
