/*
 * Suspend access to the single 'staging' row of staged_manifest: upsert creates or updates it, the
 * two update queries change only some of its columns, and clear removes it.
 */
package app.mellatia.native_player.data.local

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface StagedManifestDao {
    @Query("DELETE FROM staged_manifest WHERE id = 'staging'")
    suspend fun clear()

    @Query("SELECT * FROM staged_manifest WHERE id = 'staging'")
    suspend fun getStaging(): StagedManifestEntity?

    @Query("UPDATE staged_manifest SET state = :state, progress = :progress WHERE id = 'staging'")
    suspend fun updateState(state: String, progress: Float)

    /**
     * Like updateState, this changes nothing when no staging row exists.
     */
    @Query("UPDATE staged_manifest SET verifiedAssets = :verified WHERE id = 'staging'")
    suspend fun updateVerifiedAssets(verified: String)

    @Upsert
    suspend fun upsert(staged: StagedManifestEntity)
}
