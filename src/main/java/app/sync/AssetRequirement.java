/*
 * Immutable description of one asset to fetch: its id, source url, optional expected checksum,
 * byte size, MIME type and name. Only expectedChecksum may be null, since the other reference
 * fields are checked at construction. equals, hashCode and toString all cover every field in the
 * same order.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class AssetRequirement {
    public final String assetId;
    public final String expectedChecksum;
    public final long fileSize;
    public final String mimeType;
    public final String name;
    public final String url;

    public AssetRequirement(String assetId, String url, String expectedChecksum, long fileSize, String mimeType, String name) {
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(mimeType, "mimeType");
        Intrinsics.checkNotNullParameter(name, "name");
        this.assetId = assetId;
        this.url = url;
        // expectedChecksum is not null-checked, so a requirement may carry no checksum to compare
        // against.
        this.expectedChecksum = expectedChecksum;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.name = name;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AssetRequirement)) {
            return false;
        }
        AssetRequirement assetRequirement = (AssetRequirement) obj;
        if (!Intrinsics.areEqual(this.assetId, assetRequirement.assetId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, assetRequirement.url)) {
            return false;
        }
        // areEqual treats two null checksums as equal, so requirements without checksums still
        // compare by their other fields.
        if (!Intrinsics.areEqual(this.expectedChecksum, assetRequirement.expectedChecksum)) {
            return false;
        }
        if (this.fileSize != assetRequirement.fileSize) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mimeType, assetRequirement.mimeType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, assetRequirement.name)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts the 31-based fold with assetId, then url. A null checksum adds 0 before fileSize,
        // mimeType and name are folded in, so requirements that are equal under equals get equal
        // hashes.
        int urlHash = DataClassMethods.hashObject(this.url, this.assetId.hashCode() * 31, 31);
        String checksum = this.expectedChecksum;
        return this.name.hashCode() + DataClassMethods.hashObject(this.mimeType, DataClassMethods.hashLong(this.fileSize, (urlHash + (checksum == null ? 0 : checksum.hashCode())) * 31, 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AssetRequirement(assetId=");
        sb.append(this.assetId);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(", expectedChecksum=");
        sb.append(this.expectedChecksum);
        sb.append(", fileSize=");
        sb.append(this.fileSize);
        sb.append(", mimeType=");
        sb.append(this.mimeType);
        sb.append(", name=");
        return DataClassMethods.appendLast(sb, this.name, ")");
    }
}
