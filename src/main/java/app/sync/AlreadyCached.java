/*
 * Value result reporting that an asset already had a local copy, pairing the asset id with that
 * path. Both values are required non-null, and equality, hashing and text form use exactly these
 * two fields.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

/**
 * Asset was already cached.
 */
public final class AlreadyCached extends CacheResult {
    public final String assetId;
    public final String localPath;

    public AlreadyCached(String assetId, String localPath) {
        super();
        // Both arguments are checked before assignment, so a null fails here with the parameter
        // name instead of later inside hashCode or equals.
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(localPath, "localPath");
        this.assetId = assetId;
        this.localPath = localPath;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AlreadyCached)) {
            return false;
        }
        AlreadyCached alreadyCached = (AlreadyCached) obj;
        if (!Intrinsics.areEqual(this.assetId, alreadyCached.assetId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.localPath, alreadyCached.localPath)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds assetId first, then adds localPath. With an assetId hash of 2 and a localPath hash
        // of 5 the result is 2*31+5 = 67, so swapping the two values changes the hash.
        return this.localPath.hashCode() + (this.assetId.hashCode() * 31);
    }

    public final String toString() {
        return "AlreadyCached(assetId=" + this.assetId + ", localPath=" + this.localPath + ")";
    }
}
