package app.sync;

import app.mellatia.native_player.data.local.AssetDao;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs the asset DAO with the sync state store. Both must be non-null at construction.
 * computeChecksum and verifyAsset are its extensions in AssetVerifier.kt.
 */
public final class AssetStore {
    public final AssetDao assetDao;
    public final SyncStateStore stateStore;

    public AssetStore(final AssetDao assetDao, final SyncStateStore stateStore) {
        Intrinsics.checkNotNullParameter(assetDao, "assetDao");
        Intrinsics.checkNotNullParameter(stateStore, "stateStore");
        this.assetDao = assetDao;
        this.stateStore = stateStore;
    }
}
