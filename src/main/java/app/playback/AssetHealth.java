/*
 * Holds one asset's playback trouble counters, its latest failure details and three flags, all as
 * public mutable fields that other code changes directly. AssetHealthTracker.updateAssetFlags sets
 * isSuspect and shouldSkip from the stall and error counts. equals, hashCode and toString cover
 * all eleven fields, so two records for the same asset are unequal once any counter differs. The
 * hash also changes whenever a field is changed.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class AssetHealth {
    /**
     * Identity of the record and the tracker's map key; hashCode calls assetId.hashCode() with no
     * null check, so it must be non-null for hashing.
     */
    public final String assetId;
    /**
     * The four counters start at zero and are only read here; AssetHealthTracker sums stallCount
     * and errorCount to derive the flags.
     */
    public int stallCount = 0;
    public int errorCount = 0;
    public int recoveryCount = 0;
    public int decoderFailCount = 0;
    public String lastDecoderName = null;
    public String lastFailureReason = null;
    public long lastFailureAt = 0;
    /**
     * Set by AssetHealthTracker.updateAssetFlags when stalls plus errors reach 5; shouldSkip
     * follows at 8.
     */
    public boolean isSuspect = false;
    public boolean shouldSkip = false;
    public boolean useSoftwareDecoder = false;

    public AssetHealth(String assetId) {
        this.assetId = assetId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AssetHealth)) {
            return false;
        }
        AssetHealth assetHealth = (AssetHealth) obj;
        // Intrinsics.areEqual treats two nulls as equal, so the nullable strings compare without a
        // null check.
        if (!Intrinsics.areEqual(this.assetId, assetHealth.assetId)) {
            return false;
        }
        if (this.stallCount != assetHealth.stallCount) {
            return false;
        }
        if (this.errorCount != assetHealth.errorCount) {
            return false;
        }
        if (this.recoveryCount != assetHealth.recoveryCount) {
            return false;
        }
        if (this.decoderFailCount != assetHealth.decoderFailCount) {
            return false;
        }
        if (this.lastFailureAt != assetHealth.lastFailureAt) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastDecoderName, assetHealth.lastDecoderName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastFailureReason, assetHealth.lastFailureReason)) {
            return false;
        }
        if (this.isSuspect != assetHealth.isSuspect) {
            return false;
        }
        if (this.shouldSkip != assetHealth.shouldSkip) {
            return false;
        }
        return this.useSoftwareDecoder == assetHealth.useSoftwareDecoder;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier chain, visiting lastFailureAt before the two name strings.
        // A null string adds 0, and Boolean.hashCode adds 1231 for true or 1237 for false.
        int hashCode = this.assetId.hashCode() * 31;
        int stallHash = (hashCode + this.stallCount) * 31;
        int errorHash = (stallHash + this.errorCount) * 31;
        int recoveryHash = (errorHash + this.recoveryCount) * 31;
        int decoderFailHash = (recoveryHash + this.decoderFailCount) * 31;
        // Long.hashCode folds the high and low 32 bits of the timestamp together before it joins
        // the chain.
        int failureAtHash = (decoderFailHash + Long.hashCode(this.lastFailureAt)) * 31;
        String decoderName = this.lastDecoderName;
        int decoderNameHash = (failureAtHash + (decoderName == null ? 0 : decoderName.hashCode())) * 31;
        String failureReason = this.lastFailureReason;
        int reasonHash = (decoderNameHash + (failureReason != null ? failureReason.hashCode() : 0)) * 31;
        int suspectHash = (reasonHash + Boolean.hashCode(this.isSuspect)) * 31;
        int skipHash = (suspectHash + Boolean.hashCode(this.shouldSkip)) * 31;
        return Boolean.hashCode(this.useSoftwareDecoder) + skipHash;
    }

    @Override
    public final String toString() {
        // Produces "AssetHealth(assetId=a, stallCount=0, ...)"; StringBuilder.append prints null
        // strings as "null".
        StringBuilder sb = new StringBuilder("AssetHealth(assetId=");
        sb.append(this.assetId);
        sb.append(", stallCount=");
        sb.append(this.stallCount);
        sb.append(", errorCount=");
        sb.append(this.errorCount).append(", recoveryCount=").append(this.recoveryCount).append(", decoderFailCount=");
        sb.append(this.decoderFailCount);
        sb.append(", lastFailureAt=");
        sb.append(this.lastFailureAt);
        sb.append(", lastDecoderName=").append(this.lastDecoderName).append(", lastFailureReason=").append(this.lastFailureReason);
        sb.append(", isSuspect=");
        sb.append(this.isSuspect);
        sb.append(", shouldSkip=");
        sb.append(this.shouldSkip);
        sb.append(", useSoftwareDecoder=");
        sb.append(this.useSoftwareDecoder);
        sb.append(")");
        return sb.toString();
    }
}
