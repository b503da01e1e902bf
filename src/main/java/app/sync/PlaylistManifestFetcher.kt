/*
 * Stores the player manifest as JSON through ManifestDao, keeps its version in memory, and
 * compares later manifests against that version to find new, removed and unchanged asset ids.
 * cacheManifest or loadCachedManifest has to run before diffManifest for the version check to
 * work. Until then, every non-null manifest counts as changed and its diff reports no previous
 * version. Storage and parse failures are logged and swallowed, so they leave the cache empty or
 * return null.
 */
package app.sync

import android.util.Log
import app.supabase.SupabaseApi
import app.mellatia.native_player.data.local.CachedManifestEntity
import app.mellatia.native_player.data.local.ManifestDao
import app.mellatia.native_player.data.model.PlayerManifest
import com.google.gson.Gson

/**
 * Caches the player manifest, tracks version changes,
 * and computes which assets need to be downloaded or verified.
 */
class PlaylistManifestFetcher(
    private val api: SupabaseApi,
    private val manifestDao: ManifestDao,
    private val gson: Gson,
    private val stateStore: SyncStateStore,
) {
    /**
     * Set only after a successful upsert or load. diffManifest reads it but never updates it, so
     * the same diff repeats until the new manifest is cached.
     */
    private var currentVersion: String? = null

    suspend fun cacheManifest(manifest: PlayerManifest) {
        try {
            manifestDao.upsert(
                CachedManifestEntity(
                    json = gson.toJson(manifest),
                    version = manifest.version,
                )
            )
            // Assigned after the upsert, so a failed write keeps the old version.
            currentVersion = manifest.version
            stateStore.log(LogLevel.DEBUG, SyncPhase.FETCHING_MANIFEST, "Manifest cached: v${manifest.version}")
        } catch (e: Exception) {
            Log.e("PlaylistManifestFetcher", "Failed to cache manifest", e)
        }
    }

    suspend fun loadCachedManifest(): PlayerManifest? {
        return try {
            val entity = manifestDao.getCurrent() ?: return null
            val manifest = gson.fromJson(entity.json, PlayerManifest::class.java)
            currentVersion = entity.version
            manifest
        } catch (e: Exception) {
            Log.e("PlaylistManifestFetcher", "Failed to load cached manifest", e)
            null
        }
    }

    fun diffManifest(
        newManifest: PlayerManifest?,
        cachedAssetIds: Set<String>,
    ): ManifestDiff? {
        if (newManifest == null) return null
        // A matching version returns null, meaning no work. This includes two null versions.
        if (newManifest.version == currentVersion) return null // No change

        val previousVersion = currentVersion
        val currentAssetIds = newManifest.playlist?.items?.map { it.assetId }?.toSet() ?: emptySet()
        // Example: cached {a,b} and items a,c give new [c], removed [b], unchanged [a]. Repeated
        // items stay repeated here.
        val newAssets = newManifest.playlist?.items?.filter { it.assetId !in cachedAssetIds } ?: emptyList()
        // With no playlist or no items, every cached id counts as removed.
        val removedAssetIds = if (currentAssetIds.isEmpty()) cachedAssetIds.toList()
                              else cachedAssetIds.filter { it !in currentAssetIds }
        val unchangedAssetIds = cachedAssetIds.filter { it in currentAssetIds }

        stateStore.log(
            LogLevel.INFO, SyncPhase.FETCHING_MANIFEST,
            "Manifest diff v${newManifest.version}: ${newAssets.size} new, ${removedAssetIds.size} removed, ${unchangedAssetIds.size} unchanged"
        )

        // The first argument is true only when a previous version was known.
        return ManifestDiff(
            previousVersion != null,
            newManifest,
            previousVersion,
            newAssets,
            removedAssetIds,
            unchangedAssetIds,
        )
    }

    fun toAssetDescriptors(manifest: PlayerManifest): List<AssetRequirement> {
        return manifest.playlist?.items?.map {
            AssetRequirement(
                it.assetId,
                it.url,
                it.checksum,
                it.fileSize,
                it.type,
                it.name,
            )
        } ?: emptyList()
    }
}
