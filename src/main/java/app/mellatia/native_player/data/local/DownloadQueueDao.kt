/*
 * Room queries over the download_queue table, where each row's state string moves between PENDING,
 * RETRY, DOWNLOADING, PAUSED, COMPLETED and FAILED through these update queries. Reads choose rows
 * by state, and writes address one row by assetId or act on whole state groups.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Dao for Download Queue.
 */
@Dao
interface DownloadQueueDao {

    /**
     * REPLACE makes a job with an existing assetId overwrite the whole row, including retryCount
     * and createdAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(job: DownloadQueueEntity)

    /**
     * Higher priority comes first, and ties go oldest first, so a later priority-90 job still
     * precedes an earlier priority-50 one.
     */
    @Query("SELECT * FROM download_queue WHERE state IN ('PENDING', 'RETRY') ORDER BY priority DESC, createdAt ASC")
    suspend fun getPending(): List<DownloadQueueEntity>

    @Query("SELECT * FROM download_queue WHERE state = 'DOWNLOADING'")
    suspend fun getActive(): List<DownloadQueueEntity>

    @Query("SELECT * FROM download_queue WHERE assetId = :assetId")
    suspend fun getByAssetId(assetId: String): DownloadQueueEntity?

    @Query("SELECT * FROM download_queue WHERE campaignId = :campaignId")
    suspend fun getByCampaign(campaignId: String): List<DownloadQueueEntity>

    /**
     * An unknown assetId matches no row, so nothing changes.
     */
    @Query("UPDATE download_queue SET state = :state, bytesDownloaded = :bytesDownloaded, updatedAt = :updatedAt WHERE assetId = :assetId")
    suspend fun updateProgress(assetId: String, state: String, bytesDownloaded: Long, updatedAt: Long = System.currentTimeMillis())

    @Query("UPDATE download_queue SET state = 'COMPLETED', updatedAt = :completedAt WHERE assetId = :assetId")
    suspend fun markCompleted(assetId: String, completedAt: Long = System.currentTimeMillis())

    @Query("UPDATE download_queue SET state = 'FAILED', errorMessage = :errorMessage, updatedAt = :failedAt WHERE assetId = :assetId")
    suspend fun markFailed(assetId: String, errorMessage: String, failedAt: Long = System.currentTimeMillis())

    /**
     * COMPLETED and FAILED rows are left untouched.
     */
    @Query("UPDATE download_queue SET state = 'PAUSED', updatedAt = :at WHERE state IN ('PENDING', 'DOWNLOADING', 'RETRY')")
    suspend fun pauseAll(at: Long = System.currentTimeMillis())

    /**
     * Rows that were RETRY before pausing come back as PENDING.
     */
    @Query("UPDATE download_queue SET state = 'PENDING', updatedAt = :at WHERE state = 'PAUSED'")
    suspend fun resumeAll(at: Long = System.currentTimeMillis())

    @Query("DELETE FROM download_queue WHERE assetId = :assetId")
    suspend fun remove(assetId: String)

    /**
     * The default cutoff is 86,400,000 ms, one day before the call.
     */
    @Query("DELETE FROM download_queue WHERE state = 'COMPLETED' AND updatedAt < :olderThan")
    suspend fun cleanCompleted(olderThan: Long = System.currentTimeMillis() - 86_400_000)

    @Query("SELECT COUNT(*) FROM download_queue WHERE state IN ('PENDING', 'DOWNLOADING', 'RETRY')")
    suspend fun countActive(): Int

    /**
     * SUM yields null when no row matches, hence Long?; unlike countActive, PAUSED rows are
     * counted.
     */
    @Query("SELECT SUM(totalBytes - bytesDownloaded) FROM download_queue WHERE state IN ('PENDING', 'DOWNLOADING', 'RETRY', 'PAUSED')")
    suspend fun getRemainingBytes(): Long?
}
