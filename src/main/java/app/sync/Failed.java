/*
 * Result value for an asset whose download failed, holding the asset id, an optional error text
 * and a retry flag. This constructor always sets retryable to true.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

/**
 * Asset download failed.
 */
public final class Failed extends CacheResult {
    public final String assetId;
    public final String error;
    public final boolean retryable;

    public Failed(String assetId, String error) {
        super();
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        this.assetId = assetId;
        // error is not null-checked, so a failure may carry no message. equals treats two null
        // messages as equal.
        this.error = error;
        this.retryable = true;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Failed)) {
            return false;
        }
        Failed failed = (Failed) obj;
        if (!Intrinsics.areEqual(this.assetId, failed.assetId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, failed.error)) {
            return false;
        }
        return this.retryable == failed.retryable;
    }

    public final int hashCode() {
        // Folds assetId, then error, then retryable, so the flag is part of both the hash and
        // equality.
        return Boolean.hashCode(this.retryable) + DataClassMethods.hashObject(this.error, this.assetId.hashCode() * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Failed(assetId=");
        sb.append(this.assetId);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(", retryable=");
        sb.append(this.retryable);
        sb.append(")");
        return sb.toString();
    }
}
