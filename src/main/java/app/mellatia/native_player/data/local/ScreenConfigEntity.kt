/*
 * Room key-value table of screen settings, one string value per unique key.
 */
package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "screen_config")
data class ScreenConfigEntity(
    @PrimaryKey val key: String,
    val value: String,
)
