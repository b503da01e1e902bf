/*
 * Room queries for a queue of JSON log rows, read oldest first in batches and removed by deleting
 * the fetched rows.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingLogDao {
    @Insert
    suspend fun insert(log: PendingLogEntity)

    /**
     * Rows come back oldest first, 100 per call unless a limit is passed.
     */
    @Query("SELECT * FROM pending_logs ORDER BY created_at ASC LIMIT :limit")
    suspend fun getPending(limit: Int = 100): List<PendingLogEntity>

    @Delete
    suspend fun delete(logs: List<PendingLogEntity>)
}
