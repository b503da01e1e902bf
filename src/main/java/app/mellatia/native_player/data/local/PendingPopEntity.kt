package app.mellatia.native_player.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for one queued JSON entry, stamped at creation time so the queue reads oldest first.
 */
@Entity(tableName = "pending_pops")
data class PendingPopEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val json: String,
    @ColumnInfo(name = "created_at") val createdAt: Long = System.currentTimeMillis(),
)
