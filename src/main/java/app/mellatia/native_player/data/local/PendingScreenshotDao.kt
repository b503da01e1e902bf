/*
 * Room queries for screenshots waiting to upload: rows are flagged as uploaded instead of deleted,
 * then purged after a day.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingScreenshotDao {
    @Insert
    suspend fun insert(screenshot: PendingScreenshotEntity)

    /**
     * Skips rows already flagged, returning at most 5 of the oldest by default.
     */
    @Query("SELECT * FROM pending_screenshots WHERE uploaded = 0 ORDER BY captured_at ASC LIMIT :limit")
    suspend fun getPending(limit: Int = 5): List<PendingScreenshotEntity>

    @Query("SELECT COUNT(*) FROM pending_screenshots WHERE uploaded = 0")
    suspend fun getPendingCount(): Int

    /**
     * Keeps the row but drops it from the pending reads.
     */
    @Query("UPDATE pending_screenshots SET uploaded = 1 WHERE id = :id")
    suspend fun markUploaded(id: Long)

    /**
     * The default cutoff is evaluated at each call: now minus 86,400,000 ms, one day; only
     * uploaded rows older than that go.
     */
    @Query("DELETE FROM pending_screenshots WHERE uploaded = 1 AND captured_at < :before")
    suspend fun cleanUploaded(before: Long = System.currentTimeMillis() - 24 * 60 * 60 * 1000)
}
