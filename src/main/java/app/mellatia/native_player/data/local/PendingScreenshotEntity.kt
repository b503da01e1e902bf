/*
 * Room row for a screenshot on disk, with an optional thumbnail path and JSON metadata.
 */
package app.mellatia.native_player.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_screenshots")
data class PendingScreenshotEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "file_path") val filePath: String,
    @ColumnInfo(name = "thumb_path") val thumbPath: String? = null,
    @ColumnInfo(name = "meta_json") val metaJson: String? = null,
    @ColumnInfo(name = "captured_at") val capturedAt: Long = System.currentTimeMillis(),
    val uploaded: Boolean = false,
)
