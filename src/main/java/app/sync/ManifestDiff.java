/*
 * Immutable result of comparing a manifest with the prior one. It records whether the manifest
 * counts as new, the manifest itself, the previous version string, the playlist items to fetch,
 * and the asset ids that were removed or stayed the same. Only manifest is checked for null, and
 * equals and hashCode cover all six fields in order.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import app.mellatia.native_player.data.model.PlaylistItem;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;

/**
 * Describes the difference between two manifest versions.
 */
public final class ManifestDiff {
    public final boolean isNew;
    public final PlayerManifest manifest;
    /**
     * Not null-checked. A null value adds 0 to the hash, and equals treats two nulls as equal.
     */
    public final String previousVersion;
    /**
     * Holds full PlaylistItem entries, while the removed and unchanged lists hold only asset ids.
     */
    public final List<PlaylistItem> newAssets;
    public final List<String> removedAssetIds;
    public final List<String> unchangedAssetIds;

    public ManifestDiff(boolean isNew, PlayerManifest manifest, String previousVersion, List<PlaylistItem> newAssets, List<String> removedAssetIds, List<String> unchangedAssetIds) {
        Intrinsics.checkNotNullParameter(manifest, "manifest");
        this.isNew = isNew;
        this.manifest = manifest;
        this.previousVersion = previousVersion;
        this.newAssets = newAssets;
        this.removedAssetIds = removedAssetIds;
        this.unchangedAssetIds = unchangedAssetIds;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ManifestDiff)) {
            return false;
        }
        ManifestDiff manifestDiff = (ManifestDiff) obj;
        if (this.isNew != manifestDiff.isNew) {
            return false;
        }
        if (!Intrinsics.areEqual(this.manifest, manifestDiff.manifest)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.previousVersion, manifestDiff.previousVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.newAssets, manifestDiff.newAssets)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.removedAssetIds, manifestDiff.removedAssetIds)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.unchangedAssetIds, manifestDiff.unchangedAssetIds)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds isNew, then manifest. The list fields rely on each list's own hashCode, so two
        // diffs with equal list contents hash alike.
        int manifestHash = (this.manifest.hashCode() + (Boolean.hashCode(this.isNew) * 31)) * 31;
        String version = this.previousVersion;
        return this.unchangedAssetIds.hashCode() + ((this.removedAssetIds.hashCode() + ((this.newAssets.hashCode() + ((manifestHash + (version == null ? 0 : version.hashCode())) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "ManifestDiff(isNew=" + this.isNew + ", manifest=" + this.manifest + ", previousVersion=" + this.previousVersion + ", newAssets=" + this.newAssets + ", removedAssetIds=" + this.removedAssetIds + ", unchangedAssetIds=" + this.unchangedAssetIds + ")";
    }
}
