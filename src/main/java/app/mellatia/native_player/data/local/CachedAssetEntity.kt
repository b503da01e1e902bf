package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Represents a downloaded asset in the cache.
 */
@Entity(tableName = "cached_assets")
data class CachedAssetEntity(
    @PrimaryKey val assetId: String,
    val url: String,
    val localPath: String,
    val checksum: String?,
    val fileSize: Long,
    val lastUsed: Long = System.currentTimeMillis(),
    val downloadedAt: Long = System.currentTimeMillis(),
    val verified: Boolean = false
)
