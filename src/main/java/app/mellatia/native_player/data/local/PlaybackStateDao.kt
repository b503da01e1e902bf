/*
 * Suspend access to playback state: get reads only the 'current' row or null, and upsert replaces
 * any row it conflicts with.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlaybackStateDao {
    @Query("SELECT * FROM playback_state WHERE id = 'current'")
    suspend fun get(): PlaybackStateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(state: PlaybackStateEntity)
}
