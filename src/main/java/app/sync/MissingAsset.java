/*
 * AssetValidation result naming an asset by id alone; equals and hashCode depend only on assetId,
 * so two instances with the same id are equal and hash alike.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class MissingAsset extends AssetValidation {
    public final String assetId;

    public MissingAsset(final String assetId) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        this.assetId = assetId;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o || (o instanceof MissingAsset && Intrinsics.areEqual(this.assetId, ((MissingAsset)o).assetId));
    }

    @Override
    public int hashCode() {
        return this.assetId.hashCode();
    }

    @Override
    public String toString() {
        // Output reads like Missing(assetId=x).
        final StringBuilder append = new StringBuilder().append("Missing(assetId=").append(this.assetId).append(')');
        return append.toString();
    }
}
