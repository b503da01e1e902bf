/*
 * Immutable value that pairs a device's screen info, player config and manifest version string
 * with an optional full manifest. equals, hashCode and toString all cover the four fields. The
 * constructor rejects null for the first three only.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerConfig;
import app.mellatia.native_player.data.model.PlayerManifest;
import app.mellatia.native_player.data.model.ScreenInfo;
import kotlin.jvm.internal.Intrinsics;

/**
 * Screen info, player config and manifest version of the device.
 */
public final class DeviceConfig {

    public final ScreenInfo screenInfo;
    public final PlayerConfig playerConfig;
    public final String manifestVersion;
    /**
     * The one field that may be null, since the constructor does not check it.
     */
    public final PlayerManifest fullManifest;

    public DeviceConfig(ScreenInfo screenInfo, PlayerConfig playerConfig, String manifestVersion, PlayerManifest fullManifest) {
        Intrinsics.checkNotNullParameter(screenInfo, "screenInfo");
        Intrinsics.checkNotNullParameter(playerConfig, "playerConfig");
        Intrinsics.checkNotNullParameter(manifestVersion, "manifestVersion");
        this.screenInfo = screenInfo;
        this.playerConfig = playerConfig;
        this.manifestVersion = manifestVersion;
        this.fullManifest = fullManifest;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceConfig)) {
            return false;
        }
        // Each comparison goes through the null-safe Intrinsics.areEqual, so two configs that both
        // lack a fullManifest still compare equal.
        DeviceConfig deviceConfig = (DeviceConfig) obj;
        if (!Intrinsics.areEqual(screenInfo, deviceConfig.screenInfo)) {
            return false;
        }
        if (!Intrinsics.areEqual(playerConfig, deviceConfig.playerConfig)) {
            return false;
        }
        if (!Intrinsics.areEqual(manifestVersion, deviceConfig.manifestVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(fullManifest, deviceConfig.fullManifest)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int manifestHash;
        // Folds screenInfo and playerConfig with multiplier 31 and passes the running value and
        // manifestVersion to DataClassMethods.hashObject. This keeps the hash in step with the
        // fields that equals compares.
        int fieldsHash = DataClassMethods.hashObject(this.manifestVersion,
                (this.playerConfig.hashCode() + this.screenInfo.hashCode() * 31) * 31, 31);
        PlayerManifest playerManifest = this.fullManifest;

        // A missing manifest counts as 0 and is added last with no further multiply.
        if (playerManifest == null) {
            manifestHash = 0;
        } else {
            manifestHash = playerManifest.hashCode();
        }
        return manifestHash + fieldsHash;
    }

    @Override
    public final String toString() {
        // Java string concatenation prints an absent fullManifest as null.
        return "DeviceConfig(screenInfo=" + this.screenInfo + ", playerConfig=" + this.playerConfig + ", manifestVersion=" + this.manifestVersion + ", fullManifest=" + this.fullManifest + ")";
    }
}
