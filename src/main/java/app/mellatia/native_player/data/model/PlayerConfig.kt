/*
 * Holds the player's tuning settings, each bound by Gson to a snake_case JSON key. Every property
 * has a default that applies when the object is built without that value.
 */
package app.mellatia.native_player.data.model

import com.google.gson.annotations.SerializedName

/**
 * Intervals and the watchdog timeout are in seconds and the cache cap in megabytes, as the
 * suffixes mark; volumeLevel alone defaults to null.
 */
data class PlayerConfig(
    @SerializedName("heartbeat_interval_s") val heartbeatIntervalS: Int = 30,
    @SerializedName("manifest_poll_interval_s") val manifestPollIntervalS: Int = 60,
    @SerializedName("pop_report_interval_s") val popReportIntervalS: Int = 300,
    @SerializedName("log_upload_interval_s") val logUploadIntervalS: Int = 600,
    @SerializedName("screenshot_interval_s") val screenshotIntervalS: Int = 900,
    @SerializedName("max_cache_size_mb") val maxCacheSizeMb: Int = 500,
    @SerializedName("watchdog_timeout_s") val watchdogTimeoutS: Int = 120,
    @SerializedName("ota_check_interval_s") val otaCheckIntervalS: Int = 3600,
    @SerializedName("kiosk_mode") val kioskMode: Boolean = true,
    @SerializedName("scheduler_enabled") val schedulerEnabled: Boolean = true,
    @SerializedName("volume_level") val volumeLevel: Int? = null,
)
