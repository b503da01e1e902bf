/*
 * Room accessor for the cached_assets table, keyed by asset_id. It covers LRU listing, size
 * totals, access stamping and verification flags. Each query is suspend, so callers run it from a
 * coroutine.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AssetDao {

    /**
     * The oldest last_access_time comes first, so eviction can take rows from the front of the
     * list.
     */
    @Query("SELECT * FROM cached_assets ORDER BY last_access_time ASC")
    suspend fun getAllSortedByLru(): List<CachedAssetEntity>

    @Query("SELECT * FROM cached_assets WHERE asset_id = :assetId")
    suspend fun getByAssetId(assetId: String): CachedAssetEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CachedAssetEntity)

    @Delete
    suspend fun delete(entity: CachedAssetEntity)

    /**
     * COALESCE turns the NULL sum of an empty table into 0.
     */
    @Query("SELECT COALESCE(SUM(file_size), 0) FROM cached_assets")
    suspend fun getTotalCacheSize(): Long

    @Query("UPDATE cached_assets SET last_access_time = :accessedAt WHERE asset_id = :assetId")
    suspend fun touchAsset(assetId: String, accessedAt: Long = System.currentTimeMillis())

    /**
     * IN tests membership, so an id listed twice, or one with no row, adds nothing to the count.
     */
    @Query("SELECT COUNT(*) FROM cached_assets WHERE asset_id IN (:assetIds)")
    suspend fun countVerified(assetIds: List<String>): Int

    @Query("DELETE FROM cached_assets WHERE asset_id NOT IN (:assetIds)")
    suspend fun deleteOrphans(assetIds: List<String>)

    @Query("UPDATE cached_assets SET verified = 1 WHERE asset_id = :assetId")
    suspend fun markVerified(assetId: String)
}
