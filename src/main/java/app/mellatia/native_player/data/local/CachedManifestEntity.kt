package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Stores the current manifest JSON.
 */
@Entity(tableName = "cached_manifest")
data class CachedManifestEntity(
    @PrimaryKey val id: String = "current",
    val json: String,
    val version: String,
    val updatedAt: Long = System.currentTimeMillis()
)
