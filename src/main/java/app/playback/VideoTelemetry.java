/*
 * Immutable record of one video's decoding and playback health: decoder identity, timing marks,
 * stall and recovery counters, and failure counts. Nothing here computes or updates these values.
 * Since every field is final, a changed figure means building a new instance. equals, hashCode and
 * toString cover all eleven fields.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class VideoTelemetry {
    /**
     * codecName, decoderType and lastRecoveryAction may be null; the no-argument constructor
     * leaves all three null.
     */
    public final String codecName;
    public final String decoderType;
    /**
     * Stored as given; nothing checks it against decoderType.
     */
    public final boolean isSoftwareDecoder;
    /**
     * Both marks are 0 in the default instance.
     */
    public final long firstFrameAtMs;
    public final long lastPositionAdvanceAtMs;
    /**
     * stallCount and stallDurationMs are independent; nothing ties a count of 0 to a duration of
     * 0.
     */
    public final int stallCount;
    public final long stallDurationMs;
    public final int recoveryCount;
    public final String lastRecoveryAction;
    /**
     * Both counters are 0 in the default instance and never change after construction.
     */
    public final int assetFailCount;
    public final int skippedDueToDecoder;

    public VideoTelemetry(String codecName, String decoderType, boolean isSoftwareDecoder, long firstFrameAtMs, long lastPositionAdvanceAtMs, int stallCount, long stallDurationMs, int recoveryCount, String lastRecoveryAction, int assetFailCount, int skippedDueToDecoder) {
        this.codecName = codecName;
        this.decoderType = decoderType;
        this.isSoftwareDecoder = isSoftwareDecoder;
        this.firstFrameAtMs = firstFrameAtMs;
        this.lastPositionAdvanceAtMs = lastPositionAdvanceAtMs;
        this.stallCount = stallCount;
        this.stallDurationMs = stallDurationMs;
        this.recoveryCount = recoveryCount;
        this.lastRecoveryAction = lastRecoveryAction;
        this.assetFailCount = assetFailCount;
        this.skippedDueToDecoder = skippedDueToDecoder;
    }

    /**
     * Starting value: nulls, false and zeros.
     */
    public VideoTelemetry() {
        this(null, null, false, 0L, 0L, 0, 0L, 0, null, 0, 0);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VideoTelemetry)) return false;
        final VideoTelemetry videoTelemetry = (VideoTelemetry) other;
        // Intrinsics.areEqual is null-safe, so two null strings are equal and null never equals a
        // non-null name.
        if (!Intrinsics.areEqual(codecName, videoTelemetry.codecName)) return false; else if (!Intrinsics.areEqual(decoderType, videoTelemetry.decoderType)) return false; else if (isSoftwareDecoder != videoTelemetry.isSoftwareDecoder) return false; else if (firstFrameAtMs != videoTelemetry.firstFrameAtMs) return false; else if (lastPositionAdvanceAtMs != videoTelemetry.lastPositionAdvanceAtMs) return false; else if (stallCount != videoTelemetry.stallCount) return false; else if (stallDurationMs != videoTelemetry.stallDurationMs) return false; else if (recoveryCount != videoTelemetry.recoveryCount) return false; else if (!Intrinsics.areEqual(lastRecoveryAction, videoTelemetry.lastRecoveryAction)) return false; else if (assetFailCount != videoTelemetry.assetFailCount) return false; else if (skippedDueToDecoder != videoTelemetry.skippedDueToDecoder) return false; else return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Null strings add 0, so the default instance hashes without error. The multiply-by-31
        // fold runs in declaration order, in step with equals.
        int result = (codecName == null ? 0 : codecName.hashCode()) * 31;
        result = (result + (decoderType == null ? 0 : decoderType.hashCode())) * 31;
        result = (result + Boolean.hashCode(isSoftwareDecoder)) * 31;
        result = (result + Long.hashCode(firstFrameAtMs)) * 31;
        result = (result + Long.hashCode(lastPositionAdvanceAtMs)) * 31;
        result = (result + stallCount) * 31;
        result = (result + Long.hashCode(stallDurationMs)) * 31;
        result = (result + recoveryCount) * 31;
        result = (result + (lastRecoveryAction != null ? lastRecoveryAction.hashCode() : 0)) * 31;
        result = (result + assetFailCount) * 31;
        return Integer.hashCode(skippedDueToDecoder) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Null strings print as the text null.
        return "VideoTelemetry(codecName=" + codecName + ", decoderType=" + decoderType + ", isSoftwareDecoder=" + isSoftwareDecoder + ", firstFrameAtMs=" + firstFrameAtMs + ", lastPositionAdvanceAtMs=" + lastPositionAdvanceAtMs + ", stallCount=" + stallCount + ", stallDurationMs=" + stallDurationMs + ", recoveryCount=" + recoveryCount + ", lastRecoveryAction=" + lastRecoveryAction + ", assetFailCount=" + assetFailCount + ", skippedDueToDecoder=" + skippedDueToDecoder + ")";
    }
}
