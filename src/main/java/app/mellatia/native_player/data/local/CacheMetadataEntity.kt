package app.mellatia.native_player.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-asset cache metadata used for access tracking, integrity checks and eviction decisions.
 */
@Entity(tableName = "cache_metadata")
data class CacheMetadataEntity(
    @PrimaryKey
    @ColumnInfo(name = "asset_id")
    val assetId: String,

    @ColumnInfo(name = "local_path")
    val localPath: String,

    @ColumnInfo(name = "checksum")
    val checksum: String?,

    @ColumnInfo(name = "file_size")
    val fileSize: Long,

    @ColumnInfo(name = "mime_type")
    val mimeType: String?,

    @ColumnInfo(name = "version")
    val version: Int = 1,

    @ColumnInfo(name = "access_count")
    val accessCount: Int = 0,

    @ColumnInfo(name = "last_accessed_at")
    val lastAccessedAt: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "downloaded_at")
    val downloadedAt: Long = System.currentTimeMillis(),

    @ColumnInfo(name = "expires_at")
    val expiresAt: Long? = null,

    @ColumnInfo(name = "pinned")
    val pinned: Boolean = false,

    @ColumnInfo(name = "campaign_id")
    val campaignId: String? = null,

    @ColumnInfo(name = "integrity_verified_at")
    val integrityVerifiedAt: Long? = null,

    @ColumnInfo(name = "corruption_detected")
    val corruptionDetected: Boolean = false,

    @ColumnInfo(name = "retention_policy")
    val retentionPolicy: String = "LRU"
)
