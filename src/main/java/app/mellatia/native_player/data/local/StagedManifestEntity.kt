package app.mellatia.native_player.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

// ── Staged Manifest Entity ──
@Entity(tableName = "staged_manifest")
data class StagedManifestEntity(
    @PrimaryKey val id: String = "staging",
    val json: String,
    val version: String,
    val state: String,
    val progress: Float = 0f,
    val verifiedAssets: String = "",
    val failedAssets: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
