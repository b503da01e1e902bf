package app.runtime

import android.content.Context
import android.os.SystemClock
import app.playback.PlaybackSnapshot
import app.supabase.SupabaseApi
import java.io.File

/**
 * The diagnostics that remote commands ask for: network probes (NetDiagRunner), storage use, a
 * playback snapshot, and the full report of all three. Results go to the telemetry log queue.
 */
class DiagnosticsReporter(
    context: Context,
    val deviceMonitor: DeviceHealthCollector,
    private val telemetry: Telemetry,
) {
    val appContext: Context = context.applicationContext

    /** Host that the network diagnostics ping: setting diagnostics.ping_host. */
    val pingHost: String = SupabaseApi.setting("diagnostics.ping_host")

    /** The backend's base URL, whose host the DNS and TCP probes reach. */
    val backendUrl: String = telemetry.api.baseUrl

    /** Runs the network, storage and playback diagnostics and queues them as one report. */
    suspend fun runFullDiagnostics(collector: HeartbeatBuilder) {
        val report = mapOf(
            "network" to NetDiagRunner(this)(),
            "storage" to storageToMap(collectStorage()),
            "playback" to playbackToMap(buildPlaybackSnapshot(collector)),
        )
        telemetry.writeLog("info", "Full diagnostics completed", "CMD_FULL_DIAG", report)
    }

    /** Sizes in whole MB (rounded down) of the app's storage, caches and database. */
    fun collectStorage(): StorageDiagnostic {
        val data = appContext.filesDir
        val totalMb = data.totalSpace / MB
        val freeMb = data.usableSpace / MB
        val freePercent = if (data.totalSpace > 0) (data.usableSpace * 100 / data.totalSpace).toInt() else 0
        val cache = appContext.cacheDir.walkFiles()
        val media = File(appContext.cacheDir, "media_cache").walkFiles()
        return StorageDiagnostic(
            totalMb,
            freeMb,
            freePercent,
            cache.sumOf { it.length() } / MB,
            media.sumOf { it.length() } / MB,
            File(appContext.cacheDir, "screenshots").walkFiles().sumOf { it.length() } / MB,
            cache.filter { it.name.endsWith(".tmp") }.sumOf { it.length() } / MB,
            appContext.getDatabasePath("player_db").parentFile.walkFiles().sumOf { it.length() } / MB,
            cache.size,
            media.size,
            freePercent < 10,
        )
    }

    fun storageToMap(s: StorageDiagnostic): Map<String, Any> = mapOf(
        "internal_total_mb" to s.internalTotalMb,
        "internal_free_mb" to s.internalFreeMb,
        "internal_free_percent" to s.internalFreePercent,
        "cache_size_mb" to s.cacheSizeMb,
        "media_cache_size_mb" to s.mediaCacheSizeMb,
        "screenshot_cache_size_mb" to s.screenshotCacheSizeMb,
        "temp_size_mb" to s.tempSizeMb,
        "database_size_mb" to s.databaseSizeMb,
        "cache_file_count" to s.cacheFileCount,
        "media_cache_file_count" to s.mediaCacheFileCount,
        "low_storage_warning" to s.lowStorageWarning,
    )

    /** The playback state that the player last handed to [collector]. */
    fun buildPlaybackSnapshot(collector: HeartbeatBuilder): PlaybackDiagnostic {
        val p = collector.playbackSnapshot ?: PlaybackSnapshot()
        return PlaybackDiagnostic(
            p.state.name.lowercase(),
            p.playlistId ?: collector.playlistId,
            p.playlistSize,
            p.currentItemIndex,
            p.currentItemId,
            p.isVideo,
            p.isLocal,
            p.bufferedPercent,
            p.consecutiveErrors,
            deviceMonitor.collectHealth().appVersion,
            listOfNotNull(p.videoCodecName, p.videoDecoderType).joinToString(" ").ifEmpty { null },
            SystemClock.elapsedRealtime(),
        )
    }

    fun playbackToMap(p: PlaybackDiagnostic): Map<String, Any?> = mapOf(
        "player_state" to p.playerState,
        "playlist_id" to p.playlistId,
        "playlist_size" to p.playlistSize,
        "current_item_index" to p.currentItemIndex,
        "current_item_id" to p.currentItemId,
        "is_video" to p.isVideo,
        "is_local_playback" to p.isLocalPlayback,
        "buffer_percent" to p.bufferPercent,
        "consecutive_errors" to p.consecutiveErrors,
        "engine_version" to p.engineVersion,
        "decoder_info" to p.decoderInfo,
        "uptime_ms" to p.uptimeMs,
    )

    private fun File?.walkFiles(): List<File> = this?.walk()?.filter { it.isFile }?.toList() ?: emptyList()

    private companion object {
        const val MB = 1024L * 1024L
    }
}
