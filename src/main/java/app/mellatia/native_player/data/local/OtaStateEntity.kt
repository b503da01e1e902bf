/*
 * Room row for update state: current and previous version, a pending APK path with its checksum, a
 * rollback APK path, and timestamps.
 */
package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ota_state")
data class OtaStateEntity(
    @PrimaryKey val id: String = "current",
    val currentVersion: String,
    val previousVersion: String? = null,
    val pendingApkPath: String? = null,
    val pendingChecksum: String? = null,
    val rollbackApkPath: String? = null,
    val lastCheckAt: Long = 0,
    val updatedAt: Long = System.currentTimeMillis(),
)
