package app.runtime

import android.os.SystemClock
import app.mellatia.native_player.service.HeartbeatPayload
import app.mellatia.native_player.watchdog.DeviceHealthScore
import app.playback.PlaybackSnapshot
import app.sync.SyncSnapshot

/**
 * Builds the heartbeat payload from the device health that [deviceMonitor] collects and from the
 * latest playback and sync state that the player hands in. Until the first snapshots arrive the
 * player reports itself idle with no playlist.
 */
class HeartbeatBuilder(private val deviceMonitor: DeviceHealthCollector) {
    /** The playlist being played, set when a manifest or a scheduled playlist is loaded. */
    @Volatile var playlistId: String? = null
    @Volatile var playlistName: String? = null
    @Volatile var playbackSnapshot: PlaybackSnapshot? = null
    @Volatile var syncSnapshot: SyncSnapshot? = null
    /** Wall-clock time of the last playback event (an item started, a playback snapshot). */
    @Volatile var lastHeartbeatAt: Long? = null
    /** Time of the last rendered frame on the elapsed-realtime clock, as the render sentinel keeps it. */
    @Volatile var lastFrameAt: Long? = null
    @Volatile var engineAlive = false
    @Volatile var lastSyncSuccessAt: Long? = null

    /** Takes the last successful sync time from the sync snapshot just handed in. */
    fun recordSyncSuccess() {
        lastSyncSuccessAt = syncSnapshot?.lastSuccessAt?.takeIf { it > 0L }
    }

    fun buildHeartbeat(): HeartbeatPayload {
        val health = deviceMonitor.collectHealth()
        val playback = playbackSnapshot ?: PlaybackSnapshot()
        val sync = syncSnapshot
        // No incident source reaches the builder, so the score is that of a device without incidents.
        val score = DeviceHealthScore()
        return HeartbeatPayload(
            status = if (engineAlive) "online" else "starting",
            playerState = playback.state.name.lowercase(),
            activePlaylistId = playback.playlistId ?: playlistId,
            activePlaylistName = playlistName,
            currentItemId = playback.currentItemId,
            currentItemIndex = playback.currentItemIndex,
            playlistSize = playback.playlistSize,
            isVideo = playback.isVideo,
            isLocalPlayback = playback.isLocal,
            bufferPercent = playback.bufferedPercent,
            consecutiveErrors = playback.consecutiveErrors,
            videoCodecName = playback.videoCodecName,
            videoDecoderType = playback.videoDecoderType,
            videoIsSoftwareDecoder = playback.isSoftwareDecoder,
            videoFirstFrameAtMs = playback.firstFrameAtMs,
            videoLastPositionAdvanceAtMs = playback.lastPositionAdvanceAtMs,
            videoStallCount = playback.stallCount,
            videoStallDurationMs = playback.stallDurationMs,
            videoRecoveryCount = playback.recoveryCount,
            videoRecoveryAction = playback.lastRecoveryAction,
            videoAssetFailCount = playback.assetFailCount,
            videoSkippedDueToDecoder = playback.skippedDueToDecoder,
            appVersion = health.appVersion,
            // The engine ships inside the app, so it carries the app's version.
            engineVersion = health.appVersion,
            configVersion = sync?.configVersion,
            manifestVersion = sync?.activeVersion,
            lastSyncSuccessAt = lastSyncSuccessAt,
            syncPhase = sync?.phase?.name ?: "IDLE",
            consecutiveSyncFailures = sync?.consecutiveFailures ?: 0,
            syncBlockReason = sync?.syncBlockReason,
            lastSyncAttemptAt = sync?.lastSyncAttemptAt?.takeIf { it > 0L },
            lastSyncStartAt = sync?.lastSyncStartAt?.takeIf { it > 0L },
            lastManifestFetchAt = sync?.lastManifestFetchAt?.takeIf { it > 0L },
            lastManifestFetchResult = sync?.lastManifestFetchResult,
            lastActivationAttemptAt = sync?.lastActivationAttemptAt?.takeIf { it > 0L },
            lastActivationResult = sync?.lastActivationResult,
            uptimeS = health.uptimeS,
            cpuUsage = health.cpuUsage,
            memoryUsedMb = health.memoryUsedMb,
            memoryTotalMb = health.memoryTotalMb,
            storageUsedMb = health.storageUsedMb,
            storageTotalMb = health.storageTotalMb,
            storageFreePercent = if (health.storageTotalMb > 0) {
                (health.storageTotalMb - health.storageUsedMb) * 100 / health.storageTotalMb
            } else null,
            cacheSizeMb = health.cacheSizeMb,
            temperature = health.temperature,
            batteryLevel = health.batteryLevel,
            batteryCharging = health.batteryCharging,
            freeHeapMb = health.freeHeapMb,
            networkType = health.networkType,
            networkStrength = health.networkStrength,
            ipAddress = health.ipAddress,
            osVersion = health.osVersion,
            deviceType = health.deviceType,
            resolution = health.resolution,
            timezone = health.timezone,
            healthScore = score.overall,
            healthGrade = score.grade,
            isDegraded = score.isDegraded,
            activeIncidentCount = score.activeIncidents,
            recentRecoveryCount = score.recentRecoveries,
            recentIncidentSummary = emptyList(),
            // The sentinel's frame time is moved onto the wall clock the backend reads.
            lastRenderAt = lastFrameAt?.let { System.currentTimeMillis() - (SystemClock.elapsedRealtime() - it) },
            lastPlaybackEventAt = lastHeartbeatAt,
            // Capture falls back to drawing the view where PixelCopy is not available.
            screenshotCapable = true,
            errorCount = health.errorCount,
            lastError = health.lastError,
        )
    }
}
