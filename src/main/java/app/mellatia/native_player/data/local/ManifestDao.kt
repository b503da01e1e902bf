/*
 * Suspend access to the manifest cache: getCurrent reads only the row with id 'current' or null,
 * and upsert replaces any conflicting row.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ManifestDao {
    @Query("SELECT * FROM cached_manifest WHERE id = 'current'")
    suspend fun getCurrent(): CachedManifestEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(manifest: CachedManifestEntity)
}
