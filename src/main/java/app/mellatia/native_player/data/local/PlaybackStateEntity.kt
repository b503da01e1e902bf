/*
 * Room row saving where playback stands: playlist, item index and position in milliseconds, under
 * one fixed key.
 */
package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "playback_state")
data class PlaybackStateEntity(
    @PrimaryKey val id: String = "current",
    val playlistId: String? = null,
    val currentIndex: Int = 0,
    val positionMs: Long = 0,
    val updatedAt: Long = System.currentTimeMillis(),
)
