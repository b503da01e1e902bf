/*
 * Immutable set of playback settings: transition style and length, default image duration, error
 * and stall limits, prefetch depth, streaming, looping and video volume. Defaults are picked by a
 * bitmask with one bit per field in declaration order, from 1 for transitionType to 256 for
 * videoVolume. The four-argument constructor applies the default for each set bit, and copy keeps
 * the old config's value for each set bit. equals, hashCode and toString cover all nine fields, so
 * two configs with the same values compare equal.
 */
package app.playback;

public final class PlaybackConfig {
    public final TransitionType transitionType;
    public final long transitionDurationMs;
    public final long imageDefaultDurationMs;
    public final int maxConsecutiveErrors;
    public final long stallTimeoutMs;
    public final int prefetchCount;
    public final boolean enableStreaming;
    public final boolean loopPlaylist;
    public final float videoVolume;

    public PlaybackConfig(TransitionType transitionType, long transitionDurationMs, long imageDefaultDurationMs, int maxConsecutiveErrors, long stallTimeoutMs, int prefetchCount, boolean enableStreaming, boolean loopPlaylist, float videoVolume) {
        this.transitionType = transitionType;
        this.transitionDurationMs = transitionDurationMs;
        this.imageDefaultDurationMs = imageDefaultDurationMs;
        this.maxConsecutiveErrors = maxConsecutiveErrors;
        this.stallTimeoutMs = stallTimeoutMs;
        this.prefetchCount = prefetchCount;
        this.enableStreaming = enableStreaming;
        this.loopPlaylist = loopPlaylist;
        this.videoVolume = videoVolume;
    }

    /** The defaults: CROSSFADE over 800 ms, 10 s images, 5 errors, 15 s stall, 2 prefetched, looping at full volume. */
    public PlaybackConfig() {
        // 511 is 1+2+4+...+256, so all nine bits are set and each field takes its default; bit 64
        // has no effect in the constructor it calls.
        this(TransitionType.CROSSFADE, 800L, 0, 511);
    }

    /** The given transition, everything else at its default. */
    public PlaybackConfig(TransitionType transitionType, long transitionDurationMs) {
        // 508 is 511 minus bits 1 and 2, so only transitionType and transitionDurationMs come from
        // the arguments.
        this(transitionType, transitionDurationMs, 0, 508);
    }

    // Bits set in mask select the default value of the matching field.
    public PlaybackConfig(TransitionType transitionType, long transitionDurationMs, int prefetchCount, int mask) {
        // A clear bit gives the argument for transitionType, transitionDurationMs and
        // prefetchCount, and zero or false for the rest. enableStreaming is false whatever the
        // mask. E.g. mask 0 with prefetchCount 3 gives 0 ms images, 0 errors, 0 ms stall, no loop
        // and volume 0.
        this((mask & 1) != 0 ? TransitionType.CROSSFADE : transitionType, (mask & 2) != 0 ? 800L : transitionDurationMs, (mask & 4) != 0 ? 10000L : 0L, (mask & 8) != 0 ? 5 : 0, (mask & 16) != 0 ? 15000L : 0L, (mask & 32) != 0 ? 2 : prefetchCount, false, (mask & 128) != 0, (mask & 256) != 0 ? 1.0f : 0.0f);
    }

    // Bits set in mask keep the value of the given config; other fields take the arguments or zero.
    public static PlaybackConfig copy(PlaybackConfig playbackConfig, TransitionType transitionType, long transitionDurationMs, int maxConsecutiveErrors, int prefetchCount, boolean enableStreaming, int mask) {
        TransitionType transitionTypeCopy;
        transitionTypeCopy = (mask & 1) != 0 ? playbackConfig.transitionType : transitionType;
        transitionDurationMs = (mask & 2) != 0 ? playbackConfig.transitionDurationMs : transitionDurationMs;
        long imageDefaultDurationMs = (mask & 4) != 0 ? playbackConfig.imageDefaultDurationMs : 0L;
        int maxConsecutiveErrorsCopy = (mask & 8) != 0 ? playbackConfig.maxConsecutiveErrors : maxConsecutiveErrors;
        long stallTimeoutMs = (mask & 16) != 0 ? playbackConfig.stallTimeoutMs : 0L;
        int prefetchCountCopy = (mask & 32) != 0 ? playbackConfig.prefetchCount : prefetchCount;
        boolean enableStreamingCopy = (mask & 64) != 0 ? playbackConfig.enableStreaming : enableStreaming;
        boolean loopPlaylist = (mask & 128) != 0 ? playbackConfig.loopPlaylist : false;
        float videoVolume = (mask & 256) != 0 ? playbackConfig.videoVolume : 0.0f;
        return new PlaybackConfig(transitionTypeCopy, transitionDurationMs, imageDefaultDurationMs, maxConsecutiveErrorsCopy, stallTimeoutMs, prefetchCountCopy, enableStreamingCopy, loopPlaylist, videoVolume);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlaybackConfig)) return false;
        final PlaybackConfig playbackConfig = (PlaybackConfig) other;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching
        // Float.hashCode so equal configs hash alike.
        if (transitionType != playbackConfig.transitionType) return false; else if (transitionDurationMs != playbackConfig.transitionDurationMs) return false; else if (imageDefaultDurationMs != playbackConfig.imageDefaultDurationMs) return false; else if (maxConsecutiveErrors != playbackConfig.maxConsecutiveErrors) return false; else if (stallTimeoutMs != playbackConfig.stallTimeoutMs) return false; else if (prefetchCount != playbackConfig.prefetchCount) return false; else if (enableStreaming != playbackConfig.enableStreaming) return false; else if (loopPlaylist != playbackConfig.loopPlaylist) return false; else if (Float.compare(videoVolume, playbackConfig.videoVolume) != 0) return false; else return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds each field in declaration order with multiplier 31; a null transitionType throws
        // NullPointerException here.
        int result = transitionType.hashCode() * 31;
        result = (result + Long.hashCode(transitionDurationMs)) * 31;
        result = (result + Long.hashCode(imageDefaultDurationMs)) * 31;
        result = (result + maxConsecutiveErrors) * 31;
        result = (result + Long.hashCode(stallTimeoutMs)) * 31;
        result = (result + prefetchCount) * 31;
        result = (result + Boolean.hashCode(enableStreaming)) * 31;
        result = (result + Boolean.hashCode(loopPlaylist)) * 31;
        return Float.hashCode(videoVolume) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "PlaybackConfig(transitionType=" + transitionType + ", transitionDurationMs=" + transitionDurationMs + ", imageDefaultDurationMs=" + imageDefaultDurationMs + ", maxConsecutiveErrors=" + maxConsecutiveErrors + ", stallTimeoutMs=" + stallTimeoutMs + ", prefetchCount=" + prefetchCount + ", enableStreaming=" + enableStreaming + ", loopPlaylist=" + loopPlaylist + ", videoVolume=" + videoVolume + ")";
    }
}
