package app.playback

/**
 * What the playback engine is doing at one moment, in the order the engine builds it: the item,
 * its position and kind, the error streak and the video decoder statistics. The default is an idle
 * engine with no playlist. Read by the playback sentinel, the heartbeat and the diagnostics.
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
    /** The item plays from the local cache. */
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
    val trackedAssetCount: Int = 0,
    val skippedAssetCount: Int = 0,
) {
    val isPlaying: Boolean get() = state == PlaybackState.PLAYING
}
