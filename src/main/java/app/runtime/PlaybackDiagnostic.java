package app.runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value type whose equals, hashCode and toString cover all twelve fields; a new field must be
 * added to all three.
 */
public final class PlaybackDiagnostic {
    public final String playerState;
    public final String playlistId;
    public final int playlistSize;
    public final int currentItemIndex;
    public final String currentItemId;
    public final boolean isVideo;
    public final boolean isLocalPlayback;
    public final int bufferPercent;
    public final int consecutiveErrors;
    public final String engineVersion;
    public final String decoderInfo;
    public final long uptimeMs;

    public PlaybackDiagnostic(String playerState, String playlistId, int playlistSize, int currentItemIndex, String currentItemId, boolean isVideo, boolean isLocalPlayback, int bufferPercent, int consecutiveErrors, String engineVersion, String decoderInfo, long uptimeMs) {
        // Only playerState and engineVersion are rejected when null; playlistId, currentItemId and
        // decoderInfo may be null.
        Intrinsics.checkNotNullParameter(playerState, "playerState");
        Intrinsics.checkNotNullParameter(engineVersion, "engineVersion");
        this.playerState = playerState;
        this.playlistId = playlistId;
        this.playlistSize = playlistSize;
        this.currentItemIndex = currentItemIndex;
        this.currentItemId = currentItemId;
        this.isVideo = isVideo;
        this.isLocalPlayback = isLocalPlayback;
        this.bufferPercent = bufferPercent;
        this.consecutiveErrors = consecutiveErrors;
        this.engineVersion = engineVersion;
        this.decoderInfo = decoderInfo;
        this.uptimeMs = uptimeMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackDiagnostic)) {
            return false;
        }
        PlaybackDiagnostic playbackDiagnostic = (PlaybackDiagnostic) obj;
        // Strings are compared null-safely, so two null playlist ids count as equal.
        if (!Intrinsics.areEqual(this.playerState, playbackDiagnostic.playerState) || !Intrinsics.areEqual(this.playlistId, playbackDiagnostic.playlistId) || this.playlistSize != playbackDiagnostic.playlistSize || this.currentItemIndex != playbackDiagnostic.currentItemIndex || !Intrinsics.areEqual(this.currentItemId, playbackDiagnostic.currentItemId) || this.isVideo != playbackDiagnostic.isVideo || this.isLocalPlayback != playbackDiagnostic.isLocalPlayback || this.bufferPercent != playbackDiagnostic.bufferPercent || this.consecutiveErrors != playbackDiagnostic.consecutiveErrors || !Intrinsics.areEqual(this.engineVersion, playbackDiagnostic.engineVersion) || !Intrinsics.areEqual(this.decoderInfo, playbackDiagnostic.decoderInfo) || this.uptimeMs != playbackDiagnostic.uptimeMs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // playerState is hashed directly, which depends on the constructor's non-null check; a
        // nullable playerState would throw here.
        int result = this.playerState.hashCode() * 31;
        // A null reference contributes 0, consistent with equals treating two nulls as equal.
        result = (result + (this.playlistId == null ? 0 : this.playlistId.hashCode())) * 31;
        result = (result + this.playlistSize) * 31;
        result = (result + this.currentItemIndex) * 31;
        result = (result + (this.currentItemId != null ? this.currentItemId.hashCode() : 0)) * 31;
        result = (result + Boolean.hashCode(this.isVideo)) * 31;
        result = (result + Boolean.hashCode(this.isLocalPlayback)) * 31;
        result = (result + this.bufferPercent) * 31;
        result = (result + this.consecutiveErrors) * 31;
        result = (result + java.util.Objects.hashCode(this.engineVersion)) * 31;
        result = (result + java.util.Objects.hashCode(this.decoderInfo)) * 31;
        // The last field is added without a trailing multiply by 31.
        return Long.hashCode(this.uptimeMs) + result;
    }

    @Override
    public final String toString() {
        // Fields print in declaration order; null strings appear as "null".
        StringBuilder sb = new StringBuilder("PlaybackDiagnostic(playerState=");
        sb.append(this.playerState);
        sb.append(", playlistId=");
        sb.append(this.playlistId);
        sb.append(", playlistSize=");
        sb.append(this.playlistSize);
        sb.append(", currentItemIndex=");
        sb.append(this.currentItemIndex);
        sb.append(", currentItemId=");
        sb.append(this.currentItemId);
        sb.append(", isVideo=");
        sb.append(this.isVideo);
        sb.append(", isLocalPlayback=");
        sb.append(this.isLocalPlayback);
        sb.append(", bufferPercent=");
        sb.append(this.bufferPercent);
        sb.append(", consecutiveErrors=");
        sb.append(this.consecutiveErrors);
        sb.append(", engineVersion=");
        sb.append(this.engineVersion);
        sb.append(", decoderInfo=");
        sb.append(this.decoderInfo);
        sb.append(", uptimeMs=");
        return sb.append(this.uptimeMs).append(")").toString();
    }
}
