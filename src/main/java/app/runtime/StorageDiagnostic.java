package app.runtime;

/**
 * All fields are primitives, so equals and hashCode need no null handling; a new field must be
 * added to equals, hashCode and toString.
 */
public final class StorageDiagnostic {
    public final long internalTotalMb;
    public final long internalFreeMb;
    public final int internalFreePercent;
    public final long cacheSizeMb;
    public final long mediaCacheSizeMb;
    public final long screenshotCacheSizeMb;
    public final long tempSizeMb;
    public final long databaseSizeMb;
    public final int cacheFileCount;
    public final int mediaCacheFileCount;
    public final boolean lowStorageWarning;

    /**
     * Values are stored as given. Nothing checks that internalFreePercent matches internalFreeMb
     * over internalTotalMb, or that lowStorageWarning agrees with either: 2048 free of 8192 total
     * would match 25, but any int is accepted.
     */
    public StorageDiagnostic(long internalTotalMb, long internalFreeMb, int internalFreePercent, long cacheSizeMb, long mediaCacheSizeMb, long screenshotCacheSizeMb, long tempSizeMb, long databaseSizeMb, int cacheFileCount, int mediaCacheFileCount, boolean lowStorageWarning) {
        this.internalTotalMb = internalTotalMb;
        this.internalFreeMb = internalFreeMb;
        this.internalFreePercent = internalFreePercent;
        this.cacheSizeMb = cacheSizeMb;
        this.mediaCacheSizeMb = mediaCacheSizeMb;
        this.screenshotCacheSizeMb = screenshotCacheSizeMb;
        this.tempSizeMb = tempSizeMb;
        this.databaseSizeMb = databaseSizeMb;
        this.cacheFileCount = cacheFileCount;
        this.mediaCacheFileCount = mediaCacheFileCount;
        this.lowStorageWarning = lowStorageWarning;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StorageDiagnostic)) {
            return false;
        }
        StorageDiagnostic storageDiagnostic = (StorageDiagnostic) obj;
        if (this.internalTotalMb != storageDiagnostic.internalTotalMb || this.internalFreeMb != storageDiagnostic.internalFreeMb || this.internalFreePercent != storageDiagnostic.internalFreePercent || this.cacheSizeMb != storageDiagnostic.cacheSizeMb || this.mediaCacheSizeMb != storageDiagnostic.mediaCacheSizeMb || this.screenshotCacheSizeMb != storageDiagnostic.screenshotCacheSizeMb || this.tempSizeMb != storageDiagnostic.tempSizeMb || this.databaseSizeMb != storageDiagnostic.databaseSizeMb || this.cacheFileCount != storageDiagnostic.cacheFileCount || this.mediaCacheFileCount != storageDiagnostic.mediaCacheFileCount || this.lowStorageWarning != storageDiagnostic.lowStorageWarning) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields enter the hash in declaration order, so reordering them changes hash values.
        int result = Long.hashCode(this.internalTotalMb) * 31;
        result = (result + Long.hashCode(this.internalFreeMb)) * 31;
        result = (result + this.internalFreePercent) * 31;
        result = (result + Long.hashCode(this.cacheSizeMb)) * 31;
        result = (result + Long.hashCode(this.mediaCacheSizeMb)) * 31;
        result = (result + Long.hashCode(this.screenshotCacheSizeMb)) * 31;
        result = (result + Long.hashCode(this.tempSizeMb)) * 31;
        result = (result + Long.hashCode(this.databaseSizeMb)) * 31;
        result = (result + this.cacheFileCount) * 31;
        result = (result + this.mediaCacheFileCount) * 31;
        // The last field is added without a trailing multiply by 31.
        return Boolean.hashCode(this.lowStorageWarning) + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("StorageDiagnostic(internalTotalMb=");
        sb.append(this.internalTotalMb);
        sb.append(", internalFreeMb=");
        sb.append(this.internalFreeMb);
        sb.append(", internalFreePercent=");
        sb.append(this.internalFreePercent);
        sb.append(", cacheSizeMb=");
        sb.append(this.cacheSizeMb);
        sb.append(", mediaCacheSizeMb=");
        sb.append(this.mediaCacheSizeMb);
        sb.append(", screenshotCacheSizeMb=");
        sb.append(this.screenshotCacheSizeMb);
        sb.append(", tempSizeMb=");
        sb.append(this.tempSizeMb);
        sb.append(", databaseSizeMb=");
        sb.append(this.databaseSizeMb);
        sb.append(", cacheFileCount=");
        sb.append(this.cacheFileCount);
        sb.append(", mediaCacheFileCount=");
        sb.append(this.mediaCacheFileCount);
        sb.append(", lowStorageWarning=");
        sb.append(this.lowStorageWarning);
        sb.append(")");
        return sb.toString();
    }
}
