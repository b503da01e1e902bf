/*
 * Room accessor for cache_metadata rows keyed by asset_id. Besides plain get, upsert and delete,
 * it updates single columns in place for access tracking, pinning and integrity results. It also
 * selects the row sets a cleanup pass needs: evictable, expired, orphaned, corrupted and
 * per-campaign. Its UPDATE statements change nothing when no row has the given asset_id, so a
 * record must be upserted first.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheMetadataDao {

    @Query("SELECT * FROM cache_metadata WHERE asset_id = :assetId")
    suspend fun get(assetId: String): CacheMetadataEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CacheMetadataEntity)

    @Delete
    suspend fun delete(entity: CacheMetadataEntity)

    /**
     * One statement stamps the time and adds 1 to access_count, so a count of 4 becomes 5 without
     * reading the row first.
     */
    @Query("UPDATE cache_metadata SET last_accessed_at = :accessedAt, access_count = access_count + 1 WHERE asset_id = :assetId")
    suspend fun recordAccess(assetId: String, accessedAt: Long = System.currentTimeMillis())

    @Query("UPDATE cache_metadata SET pinned = :pinned WHERE asset_id = :assetId")
    suspend fun setPinned(assetId: String, pinned: Boolean)

    /**
     * The Kotlin default for verifiedAt is evaluated on each call, so each check is stamped with
     * its own time.
     */
    @Query("UPDATE cache_metadata SET integrity_verified_at = :verifiedAt, corruption_detected = :corruptionDetected WHERE asset_id = :assetId")
    suspend fun updateIntegrity(
        assetId: String,
        corruptionDetected: Boolean,
        verifiedAt: Long = System.currentTimeMillis()
    )

    /** Evictable files — not pinned, not corrupted, ordered by LRU */
    @Query(
        """
        SELECT * FROM cache_metadata 
        WHERE pinned = 0 
          AND retention_policy != 'PINNED'
          AND corruption_detected = 0
        ORDER BY last_accessed_at ASC
    """
    )
    /**
     * The pinned column and a 'PINNED' retention_policy are tested separately, so either one keeps
     * a row out of eviction.
     */
    suspend fun getEvictable(): List<CacheMetadataEntity>

    /**
     * The Impl runs a plain SUM, which gives NULL for an empty table, hence the nullable result.
     */
    @Query("SELECT COALESCE(SUM(file_size), 0) FROM cache_metadata")
    suspend fun getTotalSize(): Long?

    @Query("SELECT COUNT(*) FROM cache_metadata")
    suspend fun count(): Int

    /** Records whose asset IDs are not in the known list */
    @Query("SELECT * FROM cache_metadata WHERE asset_id NOT IN (:knownAssetIds)")
    suspend fun getOrphans(knownAssetIds: List<String>): List<CacheMetadataEntity>

    /**
     * Removes the same rows that getOrphans returns for the same list.
     */
    @Query("DELETE FROM cache_metadata WHERE asset_id NOT IN (:knownAssetIds)")
    suspend fun deleteOrphans(knownAssetIds: List<String>)

    /** Expired TTL cache entries */
    @Query("SELECT * FROM cache_metadata WHERE expires_at IS NOT NULL AND expires_at < :now")
    suspend fun getExpired(now: Long = System.currentTimeMillis()): List<CacheMetadataEntity>

    /** All records for a specific campaign */
    @Query("SELECT * FROM cache_metadata WHERE campaign_id = :campaignId")
    suspend fun getByCampaign(campaignId: String): List<CacheMetadataEntity>

    /** Records flagged as corrupted */
    @Query("SELECT * FROM cache_metadata WHERE corruption_detected = 1")
    suspend fun getCorrupted(): List<CacheMetadataEntity>

    /** LRU ordered list */
    @Query("SELECT * FROM cache_metadata ORDER BY last_accessed_at ASC")
    suspend fun getAllByLru(): List<CacheMetadataEntity>
}
