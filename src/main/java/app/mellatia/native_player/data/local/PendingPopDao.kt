/*
 * Room queries for a queue of stored JSON rows: insert, count, read oldest first, and delete by
 * key.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingPopDao {
    @Insert
    suspend fun insert(pop: PendingPopEntity)

    /**
     * Counts every row, since nothing is flagged as done here.
     */
    @Query("SELECT COUNT(*) FROM pending_pops")
    suspend fun count(): Int

    /**
     * Returns at most 50 rows per call unless a limit is passed.
     */
    @Query("SELECT * FROM pending_pops ORDER BY created_at ASC LIMIT :limit")
    suspend fun getPending(limit: Int = 50): List<PendingPopEntity>

    @Delete
    suspend fun delete(pops: List<PendingPopEntity>)
}
