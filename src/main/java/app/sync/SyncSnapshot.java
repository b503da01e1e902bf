/*
 * Immutable record of the sync engine's state. It holds the phase, a transaction id, three version
 * strings, asset counters, timestamps and the results of the last manifest fetch and activation. A
 * change is made by building a new instance, usually through the static copy. copy takes the old
 * snapshot, a value for every field and a 24-bit mask, and each bit chooses between the old value
 * and the given one. Only phase must be non-null. equals, hashCode and toString each cover all 24
 * fields in declaration order.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable snapshot of current sync state.
 */
public final class SyncSnapshot {

    /**
     * Never null: the constructor checks it, and copy checks the chosen phase after applying the
     * mask.
     */
    public final SyncPhase phase;
    /**
     * Set by TransactionStarter.begin and SyncStateStore.setTransactionId; complete and fail set it
     * back to null.
     */
    public final String transactionId;
    public final String configVersion;
    /**
     * SyncStateStore.setStagedVersion writes this field and accepts null, so it can be cleared.
     */
    public final String stagedVersion;
    /**
     * SyncStateStore.setActiveVersion writes this field and rejects null.
     */
    public final String activeVersion;
    public final float downloadProgress;
    public final int totalAssets;
    public final int downloadedAssets;
    public final int verifiedAssets;
    public final int failedAssets;
    /**
     * SyncStateStore.complete and fail both stamp this with System.currentTimeMillis, while
     * lastSuccessAt moves only on complete. After a failure, lastSyncAt is therefore newer than
     * lastSuccessAt.
     */
    public final long lastSyncAt;
    public final long lastSuccessAt;
    /**
     * SyncStateStore.fail adds one to this and complete sets it back to 0. For example, three
     * failures in a row give 3, and the next success gives 0.
     */
    public final int consecutiveFailures;
    /**
     * True in the no-argument snapshot, so a fresh store reports online until setOnline or
     * markOffline changes it.
     */
    public final boolean isOnline;
    /**
     * Written by SyncStateStore.fail and set to null by setPhase. complete keeps it as it was.
     */
    public final String errorMessage;
    /**
     * Holds the duration passed to SyncStateStore.complete; it is not measured here.
     */
    public final long syncDurationMs;
    /**
     * SyncStateStore.reset adds one to this value, read from the current snapshot.
     */
    public final int journalEntries;
    /**
     * SyncStateStore.setSyncBlockReason and markOffline write this field; complete sets it to
     * null.
     */
    public final String syncBlockReason;
    public final long lastSyncAttemptAt;
    public final long lastSyncStartAt;
    public final long lastManifestFetchAt;
    /**
     * SyncStateStore.setManifestFetchResult changes this string without touching
     * lastManifestFetchAt.
     */
    public final String lastManifestFetchResult;
    /**
     * SyncStateStore.markStarted stamps this with the current time and sets lastActivationResult
     * to "started". setActivationResult later replaces only the result string.
     */
    public final long lastActivationAttemptAt;
    public final String lastActivationResult;

    /**
     * Starting state: phase IDLE, isOnline true, every number 0 and every string null.
     */
    public SyncSnapshot() {
        this(SyncPhase.IDLE, null, null, null, null, 0.0f, 0, 0, 0, 0, 0L, 0L, 0, true, null, 0L, 0, null, 0L, 0L, 0L, null, 0L, null);
    }

    /**
     * Only phase is null-checked. Every String may be null, and no range is enforced on the
     * counters, progress or timestamps.
     */
    public SyncSnapshot(SyncPhase phase, String transactionId, String configVersion, String stagedVersion, String activeVersion, float downloadProgress, int totalAssets, int downloadedAssets, int verifiedAssets, int failedAssets, long lastSyncAt, long lastSuccessAt, int consecutiveFailures, boolean isOnline, String errorMessage, long syncDurationMs, int journalEntries, String syncBlockReason, long lastSyncAttemptAt, long lastSyncStartAt, long lastManifestFetchAt, String lastManifestFetchResult, long lastActivationAttemptAt, String lastActivationResult) {
        Intrinsics.checkNotNullParameter(phase, "phase");
        this.phase = phase;
        this.transactionId = transactionId;
        this.configVersion = configVersion;
        this.stagedVersion = stagedVersion;
        this.activeVersion = activeVersion;
        this.downloadProgress = downloadProgress;
        this.totalAssets = totalAssets;
        this.downloadedAssets = downloadedAssets;
        this.verifiedAssets = verifiedAssets;
        this.failedAssets = failedAssets;
        this.lastSyncAt = lastSyncAt;
        this.lastSuccessAt = lastSuccessAt;
        this.consecutiveFailures = consecutiveFailures;
        this.isOnline = isOnline;
        this.errorMessage = errorMessage;
        this.syncDurationMs = syncDurationMs;
        this.journalEntries = journalEntries;
        this.syncBlockReason = syncBlockReason;
        this.lastSyncAttemptAt = lastSyncAttemptAt;
        this.lastSyncStartAt = lastSyncStartAt;
        this.lastManifestFetchAt = lastManifestFetchAt;
        this.lastManifestFetchResult = lastManifestFetchResult;
        this.lastActivationAttemptAt = lastActivationAttemptAt;
        this.lastActivationResult = lastActivationResult;
    }

    /**
     * The mask picks the source per field: bit n set keeps field n of source, bit n clear takes
     * the argument. Bits 0 to 23 follow field order, phase through lastActivationResult. Example:
     * 16777215 (all 24 bits) returns an equal copy; 16777213 clears only bit 1, so just
     * transactionId comes from the argument.
     */
    public static SyncSnapshot copy(SyncSnapshot source, SyncPhase phase, String transactionId, String configVersion, String stagedVersion, String activeVersion, float downloadProgress, int totalAssets, int downloadedAssets, int verifiedAssets, int failedAssets, long lastSyncAt, long lastSuccessAt, int consecutiveFailures, boolean isOnline, String errorMessage, long syncDurationMs, int journalEntries, String syncBlockReason, long lastSyncAttemptAt, long lastSyncStartAt, long lastManifestFetchAt, String lastManifestFetchResult, long lastActivationAttemptAt, String lastActivationResult, int mask) {
        // source is read only for fields whose bit is set, so with mask 0 it is never
        // dereferenced. Bits above 23 have no effect. Example: 4194303 sets bits 0 to 21, so only
        // lastActivationAttemptAt and lastActivationResult come from the arguments.
        SyncPhase newPhase = (mask & 1) != 0 ? source.phase : phase;
        String newTransactionId = (mask & 2) != 0 ? source.transactionId : transactionId;
        String newConfigVersion = (mask & 4) != 0 ? source.configVersion : configVersion;
        String newStagedVersion = (mask & 8) != 0 ? source.stagedVersion : stagedVersion;
        String newActiveVersion = (mask & 16) != 0 ? source.activeVersion : activeVersion;
        float newProgress = (mask & 32) != 0 ? source.downloadProgress : downloadProgress;
        int newTotalAssets = (mask & 64) != 0 ? source.totalAssets : totalAssets;
        int newDownloadedAssets = (mask & 128) != 0 ? source.downloadedAssets : downloadedAssets;
        int newVerifiedAssets = (mask & 256) != 0 ? source.verifiedAssets : verifiedAssets;
        int newFailedAssets = (mask & 512) != 0 ? source.failedAssets : failedAssets;
        long newLastSyncAt = (mask & 1024) != 0 ? source.lastSyncAt : lastSyncAt;
        long newLastSuccessAt = (mask & 2048) != 0 ? source.lastSuccessAt : lastSuccessAt;
        int newConsecutiveFailures = (mask & 4096) != 0 ? source.consecutiveFailures : consecutiveFailures;
        boolean newOnline = (mask & 8192) != 0 ? source.isOnline : isOnline;
        String newErrorMessage = (mask & 16384) != 0 ? source.errorMessage : errorMessage;
        long newSyncDuration = (32768 & mask) != 0 ? source.syncDurationMs : syncDurationMs;
        // Each bit is the field's index as a power of two. Here journalEntries is bit 16, which is
        // 65536.
        int newJournalEntries = (65536 & mask) != 0 ? source.journalEntries : journalEntries;
        // Checked after the mask is applied, so a null phase argument passes when bit 0 keeps
        // source's phase.
        Intrinsics.checkNotNullParameter(newPhase, "phase");
        // The last seven fields, bits 17 to 23 (131072 to 8388608), are chosen inline in the
        // argument list by the same rule.
        return new SyncSnapshot(
            newPhase,
            newTransactionId,
            newConfigVersion,
            newStagedVersion,
            newActiveVersion,
            newProgress,
            newTotalAssets,
            newDownloadedAssets,
            newVerifiedAssets,
            newFailedAssets,
            newLastSyncAt,
            newLastSuccessAt,
            newConsecutiveFailures,
            newOnline,
            newErrorMessage,
            newSyncDuration,
            newJournalEntries,
            (131072 & mask) != 0 ? source.syncBlockReason : syncBlockReason,
            (262144 & mask) != 0 ? source.lastSyncAttemptAt : lastSyncAttemptAt,
            (524288 & mask) != 0 ? source.lastSyncStartAt : lastSyncStartAt,
            (1048576 & mask) != 0 ? source.lastManifestFetchAt : lastManifestFetchAt,
            (2097152 & mask) != 0 ? source.lastManifestFetchResult : lastManifestFetchResult,
            (4194304 & mask) != 0 ? source.lastActivationAttemptAt : lastActivationAttemptAt,
            (mask & 8388608) != 0 ? source.lastActivationResult : lastActivationResult);
    }

    /**
     * Value equality. phase is compared by reference, strings through the null-safe
     * Intrinsics.areEqual, and the primitive fields with == except for downloadProgress.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncSnapshot)) {
            return false;
        }
        SyncSnapshot syncSnapshot = (SyncSnapshot) obj;
        if (this.phase != syncSnapshot.phase) {
            return false;
        }
        if (!Intrinsics.areEqual(transactionId, syncSnapshot.transactionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(configVersion, syncSnapshot.configVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(stagedVersion, syncSnapshot.stagedVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(activeVersion, syncSnapshot.activeVersion)) {
            return false;
        }
        // Float.compare is used instead of ==, so two NaN progresses count as equal and 0.0f
        // differs from -0.0f. This matches Float.hashCode, which keeps equal snapshots hashing
        // alike.
        if (Float.compare(downloadProgress, syncSnapshot.downloadProgress) != 0) {
            return false;
        }
        if (totalAssets != syncSnapshot.totalAssets) {
            return false;
        }
        if (downloadedAssets != syncSnapshot.downloadedAssets) {
            return false;
        }
        if (verifiedAssets != syncSnapshot.verifiedAssets) {
            return false;
        }
        if (failedAssets != syncSnapshot.failedAssets) {
            return false;
        }
        if (lastSyncAt != syncSnapshot.lastSyncAt) {
            return false;
        }
        if (lastSuccessAt != syncSnapshot.lastSuccessAt) {
            return false;
        }
        if (consecutiveFailures != syncSnapshot.consecutiveFailures) {
            return false;
        }
        if (isOnline != syncSnapshot.isOnline) {
            return false;
        }
        if (!Intrinsics.areEqual(errorMessage, syncSnapshot.errorMessage)) {
            return false;
        }
        if (syncDurationMs != syncSnapshot.syncDurationMs) {
            return false;
        }
        if (journalEntries != syncSnapshot.journalEntries) {
            return false;
        }
        if (!Intrinsics.areEqual(syncBlockReason, syncSnapshot.syncBlockReason)) {
            return false;
        }
        if (lastSyncAttemptAt != syncSnapshot.lastSyncAttemptAt) {
            return false;
        }
        if (lastSyncStartAt != syncSnapshot.lastSyncStartAt) {
            return false;
        }
        if (lastManifestFetchAt != syncSnapshot.lastManifestFetchAt) {
            return false;
        }
        if (!Intrinsics.areEqual(lastManifestFetchResult, syncSnapshot.lastManifestFetchResult)) {
            return false;
        }
        if (lastActivationAttemptAt != syncSnapshot.lastActivationAttemptAt) {
            return false;
        }
        if (!Intrinsics.areEqual(lastActivationResult, syncSnapshot.lastActivationResult)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying the running value by 31 before the
        // next field is added. A null string counts as 0.
        int result = this.phase.hashCode() * 31;
        String str = this.transactionId;
        result = (result + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.configVersion;
        result = (result + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.stagedVersion;
        result = (result + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.activeVersion;
        result = (result + (str4 == null ? 0 : str4.hashCode())) * 31;
        result = (Float.hashCode(this.downloadProgress) + result) * 31;
        // The DataClassMethods helpers fold the primitive fields. Each receives the field, the
        // running value and the multiplier 31.
        result = DataClassMethods.hashInt(this.totalAssets, result, 31);
        result = DataClassMethods.hashInt(this.downloadedAssets, result, 31);
        result = DataClassMethods.hashInt(this.verifiedAssets, result, 31);
        result = DataClassMethods.hashInt(this.failedAssets, result, 31);
        result = DataClassMethods.hashLong(this.lastSyncAt, result, 31);
        result = DataClassMethods.hashLong(this.lastSuccessAt, result, 31);
        result = DataClassMethods.hashInt(this.consecutiveFailures, result, 31);
        result = DataClassMethods.hashBoolean(this.isOnline, result, 31);
        String str5 = this.errorMessage;
        result = (result + (str5 == null ? 0 : str5.hashCode())) * 31;
        result = DataClassMethods.hashLong(this.syncDurationMs, result, 31);
        result = DataClassMethods.hashInt(this.journalEntries, result, 31);
        String str6 = this.syncBlockReason;
        result = (result + (str6 == null ? 0 : str6.hashCode())) * 31;
        result = DataClassMethods.hashLong(this.lastSyncAttemptAt, result, 31);
        result = DataClassMethods.hashLong(this.lastSyncStartAt, result, 31);
        result = DataClassMethods.hashLong(this.lastManifestFetchAt, result, 31);
        String str7 = this.lastManifestFetchResult;
        result = (result + (str7 == null ? 0 : str7.hashCode())) * 31;
        result = DataClassMethods.hashLong(this.lastActivationAttemptAt, result, 31);
        String str8 = this.lastActivationResult;
        // The last field is added without a further multiply, which ends the fold.
        return result + (str8 == null ? 0 : str8.hashCode());
    }

    /**
     * Prints every field as name=value in declaration order. StringBuilder.append writes null
     * strings as null.
     */
    @Override
    public final String toString() {
        StringBuilder sb2 = new StringBuilder("SyncSnapshot(phase=");
        sb2.append(this.phase);
        sb2.append(", transactionId=");
        sb2.append(this.transactionId);
        sb2.append(", configVersion=");
        sb2.append(this.configVersion);
        sb2.append(", stagedVersion=");
        sb2.append(this.stagedVersion);
        sb2.append(", activeVersion=");
        sb2.append(this.activeVersion);
        sb2.append(", downloadProgress=");
        sb2.append(this.downloadProgress);
        sb2.append(", totalAssets=");
        sb2.append(this.totalAssets);
        sb2.append(", downloadedAssets=");
        sb2.append(this.downloadedAssets);
        sb2.append(", verifiedAssets=");
        sb2.append(this.verifiedAssets);
        sb2.append(", failedAssets=");
        sb2.append(this.failedAssets);
        sb2.append(", lastSyncAt=");
        sb2.append(this.lastSyncAt);
        sb2.append(", lastSuccessAt=");
        sb2.append(this.lastSuccessAt);
        sb2.append(", consecutiveFailures=");
        sb2.append(this.consecutiveFailures);
        sb2.append(", isOnline=");
        sb2.append(this.isOnline);
        sb2.append(", errorMessage=");
        sb2.append(this.errorMessage);
        sb2.append(", syncDurationMs=");
        sb2.append(this.syncDurationMs);
        sb2.append(", journalEntries=");
        sb2.append(this.journalEntries);
        sb2.append(", syncBlockReason=");
        sb2.append(this.syncBlockReason);
        sb2.append(", lastSyncAttemptAt=");
        sb2.append(this.lastSyncAttemptAt);
        sb2.append(", lastSyncStartAt=");
        sb2.append(this.lastSyncStartAt);
        sb2.append(", lastManifestFetchAt=");
        sb2.append(this.lastManifestFetchAt);
        sb2.append(", lastManifestFetchResult=");
        sb2.append(this.lastManifestFetchResult);
        sb2.append(", lastActivationAttemptAt=");
        sb2.append(this.lastActivationAttemptAt);
        sb2.append(", lastActivationResult=");
        return DataClassMethods.appendLast(sb2, this.lastActivationResult, ")");
    }
}
