/*
 * AssetValidation result naming an asset by id alone; equals and hashCode use only assetId, so
 * equal ids mean equal results.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class ValidAsset extends AssetValidation {
    public final String assetId;

    public ValidAsset(final String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        this.assetId = assetId;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof ValidAsset && Intrinsics.areEqual(this.assetId, ((ValidAsset)o).assetId));
    }

    @Override
    public int hashCode() {
        return this.assetId.hashCode();
    }

    @Override
    public String toString() {
        // Output reads like Valid(assetId=x).
        final StringBuilder append = new StringBuilder().append("Valid(assetId=").append(this.assetId).append(')');
        return append.toString();
    }
}
