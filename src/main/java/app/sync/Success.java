/*
 * Result value for an asset that was fetched and stored, carrying its id, local path, checksum and
 * byte size. Equality, hashing and text form cover all four fields.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

/**
 * Successful asset caching result.
 */
public final class Success extends CacheResult {
    public final String assetId;
    public final String checksum;
    public final long fileSize;
    public final String localPath;

    public Success(String assetId, String localPath, String checksum, long fileSize) {
        super();
        Intrinsics.checkNotNullParameter(assetId, "assetId");
        Intrinsics.checkNotNullParameter(checksum, "checksum");
        this.assetId = assetId;
        // localPath is not null-checked, unlike assetId and checksum, so a success may be built
        // without a path.
        this.localPath = localPath;
        this.checksum = checksum;
        this.fileSize = fileSize;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Success)) {
            return false;
        }
        Success success = (Success) obj;
        if (!Intrinsics.areEqual(this.assetId, success.assetId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.localPath, success.localPath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.checksum, success.checksum)) {
            return false;
        }
        return this.fileSize == success.fileSize;
    }

    public final int hashCode() {
        // Folds assetId, localPath and checksum, then adds the fileSize hash. Size therefore takes
        // part in both hashing and equality, and two results that differ only in size are unequal.
        return Long.hashCode(this.fileSize) + DataClassMethods.hashObject(this.checksum, DataClassMethods.hashObject(this.localPath, this.assetId.hashCode() * 31, 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Success(assetId=");
        sb.append(this.assetId);
        sb.append(", localPath=");
        sb.append(this.localPath);
        sb.append(", checksum=");
        sb.append(this.checksum);
        sb.append(", fileSize=");
        return DataClassMethods.appendLast(sb, this.fileSize, ")");
    }
}
