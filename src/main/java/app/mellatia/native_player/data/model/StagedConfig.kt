package app.mellatia.native_player.data.model

/**
 * Staged configuration — a manifest with its download progress and the
 * assets that were verified or failed while staging.
 */
data class StagedConfig(
    val manifest: PlayerManifest,
    val state: ConfigState,
    val downloadProgress: Float = 0f,
    val verifiedAssets: Set<String> = emptySet(),
    val failedAssets: Set<String> = emptySet(),
    val stagedAt: Long = System.currentTimeMillis()
)
