/*
 * Key/value access to screen_config: get returns the value stored under a key or null, and set
 * replaces a conflicting entry.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ScreenConfigDao {
    @Query("SELECT value FROM screen_config WHERE `key` = :key")
    suspend fun get(key: String): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun set(config: ScreenConfigEntity)
}
