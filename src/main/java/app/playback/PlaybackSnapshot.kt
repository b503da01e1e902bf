package app.playback

/**
 * One view of the engine's playback, published on PlaybackEngine.uiState: its state, the item in
 * play and its place in the playlist, and the video counters of that item's controller.
 */
data class PlaybackSnapshot(
    val state: PlaybackState = PlaybackState.IDLE,
    val currentItemId: String? = null,
    val currentItemIndex: Int = 0,
    val playlistSize: Int = 0,
    val playlistId: String? = null,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isVideo: Boolean = false,
    val isYouTube: Boolean = false,
    val isLocal: Boolean = false,
    val bufferedPercent: Int = 0,
    val consecutiveErrors: Int = 0,
    val itemStartTime: Long = 0L,
    val videoCodecName: String? = null,
    val videoDecoderType: String? = null,
    val isSoftwareDecoder: Boolean = false,
    val firstFrameAtMs: Long = 0L,
    val lastPositionAdvanceAtMs: Long = 0L,
    val stallCount: Int = 0,
    val stallDurationMs: Long = 0L,
    val recoveryCount: Int = 0,
    val lastRecoveryAction: String? = null,
    val assetFailCount: Int = 0,
    val skippedDueToDecoder: Int = 0,
    val suspectAssets: Map<*, *> = emptyMap<String, Any>(),
) {
    val isPlaying: Boolean get() = state == PlaybackState.PLAYING
}
