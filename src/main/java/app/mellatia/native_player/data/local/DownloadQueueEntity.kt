package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Persistent download queue entry.
 */
@Entity(tableName = "download_queue")
data class DownloadQueueEntity(
    @PrimaryKey val assetId: String,
    val url: String,
    val expectedChecksum: String? = null,
    val expectedSize: Long = 0,
    val priority: Int = 50,
    val state: String = "PENDING",  // PENDING, DOWNLOADING, PAUSED, COMPLETED, FAILED, RETRY
    val bytesDownloaded: Long = 0,
    val totalBytes: Long = 0,
    val retryCount: Int = 0,
    val maxRetries: Int = 5,
    val tempFilePath: String? = null,
    val mimeType: String? = null,
    val campaignId: String? = null,
    val errorMessage: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val scheduledAt: Long = System.currentTimeMillis()
)
