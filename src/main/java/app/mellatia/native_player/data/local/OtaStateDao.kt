/*
 * Suspend access to ota_state: upsert inserts or updates by primary key, and get returns the
 * 'current' row or null.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface OtaStateDao {
    @Upsert
    suspend fun upsert(state: OtaStateEntity)

    @Query("SELECT * FROM ota_state WHERE id = 'current'")
    suspend fun get(): OtaStateEntity?
}
