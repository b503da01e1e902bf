/*
 * Immutable set of device settings built through one main constructor, whose bit mask picks
 * between the passed argument and a fixed default for each setting. The no-argument constructor
 * sets every default bit. The two auto-reboot fields are not constructor inputs and are always
 * false and null. equals, hashCode and toString cover all fourteen fields in the same order.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class DevicePolicies {
    public final boolean allowStreaming;
    public final boolean autoRebootEnabled;
    public final String autoRebootTimeUtc;
    public final int brightnessLevel;
    public final boolean displayAlwaysOn;
    public final boolean kioskMode;
    public final int maxCacheSizeMb;
    public final int maxConsecutiveErrors;
    public final String logLevel;
    public final boolean otaAutoInstall;
    /**
     * Seconds, judging by the name; the default is 86400, one day.
     */
    public final int offlineGracePeriodS;
    public final boolean screenshotEnabled;
    public final boolean telemetryEnabled;
    public final int volumeLevel;

    /**
     * Each set bit in defaultsMask replaces the matching argument with its default: 1
     * kioskMode=true, 2 allowStreaming=true, 4 maxCacheSizeMb=500, 32 displayAlwaysOn=true, 64
     * volumeLevel=50, 128 brightnessLevel=100, 256 otaAutoInstall=true, 512
     * screenshotEnabled=true, 1024 logLevel="info", 2048 telemetryEnabled=true, 4096
     * offlineGracePeriodS=86400, 8192 maxConsecutiveErrors=10. Bits 8 and 16 are not read. For
     * example, a mask of 6 keeps the caller's kioskMode but forces allowStreaming=true and
     * maxCacheSizeMb=500.
     */
    public DevicePolicies(boolean kioskMode, boolean allowStreaming, int maxCacheSizeMb, boolean displayAlwaysOn, int volumeLevel, int brightnessLevel, boolean otaAutoInstall, boolean screenshotEnabled, String logLevel, boolean telemetryEnabled, int offlineGracePeriodS, int maxConsecutiveErrors, int defaultsMask) {
        kioskMode = (defaultsMask & 1) != 0 ? true : kioskMode;
        allowStreaming = (defaultsMask & 2) != 0 ? true : allowStreaming;
        maxCacheSizeMb = (defaultsMask & 4) != 0 ? 500 : maxCacheSizeMb;
        displayAlwaysOn = (defaultsMask & 32) != 0 ? true : displayAlwaysOn;
        volumeLevel = (defaultsMask & 64) != 0 ? 50 : volumeLevel;
        brightnessLevel = (defaultsMask & 128) != 0 ? 100 : brightnessLevel;
        otaAutoInstall = (defaultsMask & 256) != 0 ? true : otaAutoInstall;
        screenshotEnabled = (defaultsMask & 512) != 0 ? true : screenshotEnabled;
        logLevel = (defaultsMask & 1024) != 0 ? "info" : logLevel;
        telemetryEnabled = (defaultsMask & 2048) != 0 ? true : telemetryEnabled;
        offlineGracePeriodS = (defaultsMask & 4096) != 0 ? 86400 : offlineGracePeriodS;
        maxConsecutiveErrors = (defaultsMask & 8192) != 0 ? 10 : maxConsecutiveErrors;
        // The null check runs after the defaults are applied. A null logLevel is accepted only
        // when bit 1024 is set, where it is replaced by "info"; otherwise construction fails.
        Intrinsics.checkNotNullParameter(logLevel, "logLevel");
        this.kioskMode = kioskMode;
        this.allowStreaming = allowStreaming;
        this.maxCacheSizeMb = maxCacheSizeMb;
        // Auto-reboot cannot be set through this constructor: it is always off, with no time set.
        this.autoRebootEnabled = false;
        this.autoRebootTimeUtc = null;
        this.displayAlwaysOn = displayAlwaysOn;
        this.volumeLevel = volumeLevel;
        this.brightnessLevel = brightnessLevel;
        this.otaAutoInstall = otaAutoInstall;
        this.screenshotEnabled = screenshotEnabled;
        this.logLevel = logLevel;
        this.telemetryEnabled = telemetryEnabled;
        this.offlineGracePeriodS = offlineGracePeriodS;
        this.maxConsecutiveErrors = maxConsecutiveErrors;
    }

    /** All defaults. */
    public DevicePolicies() {
        // 16359 is binary 11111111100111. Every bit the main constructor tests (1, 2, 4 and 32
        // through 8192) is set, and 8 and 16 are clear. So every placeholder argument here,
        // including the null logLevel, is replaced by its default.
        this(false, false, 0, false, 0, 0, false, false, null, false, 0, 0, 16359);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DevicePolicies)) {
            return false;
        }
        DevicePolicies other = (DevicePolicies) obj;
        if (this.kioskMode != other.kioskMode) {
            return false;
        }
        if (this.allowStreaming != other.allowStreaming) {
            return false;
        }
        if (this.maxCacheSizeMb != other.maxCacheSizeMb) {
            return false;
        }
        if (this.autoRebootEnabled != other.autoRebootEnabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.autoRebootTimeUtc, other.autoRebootTimeUtc)) {
            return false;
        }
        if (this.displayAlwaysOn != other.displayAlwaysOn) {
            return false;
        }
        if (this.volumeLevel != other.volumeLevel) {
            return false;
        }
        if (this.brightnessLevel != other.brightnessLevel) {
            return false;
        }
        if (this.otaAutoInstall != other.otaAutoInstall) {
            return false;
        }
        if (this.screenshotEnabled != other.screenshotEnabled) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logLevel, other.logLevel)) {
            return false;
        }
        if (this.telemetryEnabled != other.telemetryEnabled) {
            return false;
        }
        if (this.offlineGracePeriodS != other.offlineGracePeriodS) {
            return false;
        }
        return this.maxConsecutiveErrors == other.maxConsecutiveErrors;
    }

    public final int hashCode() {
        int kioskHash = Boolean.hashCode(this.kioskMode) * 31;
        int streamingHash = DataClassMethods.hashBoolean(this.allowStreaming, kioskHash, 31);
        int cacheHash = DataClassMethods.hashInt(this.maxCacheSizeMb, streamingHash, 31);
        int rebootHash = DataClassMethods.hashBoolean(this.autoRebootEnabled, cacheHash, 31);
        String rebootTime = this.autoRebootTimeUtc;
        // A null autoRebootTimeUtc contributes 0 here, and with the constructors shown it is
        // always null.
        int rebootTimeHash = (rebootHash + (rebootTime == null ? 0 : rebootTime.hashCode())) * 31;
        boolean otaInstall = this.otaAutoInstall;
        // Continues the 31-based fold from displayAlwaysOn through maxConsecutiveErrors in
        // declaration order. It matches the fields compared in equals, so equal policies hash
        // equally.
        return Integer.hashCode(this.maxConsecutiveErrors) + DataClassMethods.hashInt(this.offlineGracePeriodS, DataClassMethods.hashBoolean(this.telemetryEnabled, DataClassMethods.hashObject(this.logLevel, DataClassMethods.hashBoolean(this.screenshotEnabled, DataClassMethods.hashBoolean(otaInstall, DataClassMethods.hashInt(this.brightnessLevel, DataClassMethods.hashInt(this.volumeLevel, DataClassMethods.hashBoolean(this.displayAlwaysOn, rebootTimeHash, 31), 31), 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("DevicePolicies(kioskMode=");
        sb.append(this.kioskMode);
        sb.append(", allowStreaming=");
        sb.append(this.allowStreaming);
        sb.append(", maxCacheSizeMb=");
        sb.append(this.maxCacheSizeMb);
        sb.append(", autoRebootEnabled=");
        sb.append(this.autoRebootEnabled);
        sb.append(", autoRebootTimeUtc=");
        sb.append(this.autoRebootTimeUtc);
        sb.append(", displayAlwaysOn=");
        sb.append(this.displayAlwaysOn);
        sb.append(", volumeLevel=");
        sb.append(this.volumeLevel);
        sb.append(", brightnessLevel=");
        sb.append(this.brightnessLevel);
        sb.append(", otaAutoInstall=");
        sb.append(this.otaAutoInstall);
        sb.append(", screenshotEnabled=");
        sb.append(this.screenshotEnabled);
        sb.append(", logLevel=");
        sb.append(this.logLevel);
        sb.append(", telemetryEnabled=");
        sb.append(this.telemetryEnabled);
        sb.append(", offlineGracePeriodS=");
        sb.append(this.offlineGracePeriodS);
        sb.append(", maxConsecutiveErrors=");
        return sb.append(this.maxConsecutiveErrors).append(")").toString();
    }
}
