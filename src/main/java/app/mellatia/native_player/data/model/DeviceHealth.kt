/*
 * Holds one snapshot of device health readings, each field with a default so a snapshot can be
 * built with only some values known.
 */
package app.mellatia.native_player.data.model

/**
 * Nullable readings such as temperature, battery, network strength, IP address, resolution and
 * lastError default to null; the rest default to zero, empty strings, "unknown" for networkType or
 * true for displayOn.
 */
data class DeviceHealth(
    val cpuUsage: Float = 0f,
    val memoryUsedMb: Int = 0,
    val memoryTotalMb: Int = 0,
    val storageUsedMb: Int = 0,
    val storageTotalMb: Int = 0,
    val cacheSizeMb: Int = 0,
    val temperature: Float? = null,
    val batteryLevel: Int? = null,
    val batteryCharging: Boolean? = null,
    val networkType: String = "unknown",
    val networkStrength: Int? = null,
    val ipAddress: String? = null,
    val uptimeS: Int = 0,
    val resolution: String? = null,
    val appVersion: String = "",
    val osVersion: String = "",
    val deviceType: String = "",
    val timezone: String = "",
    val errorCount: Int = 0,
    val lastError: String? = null,
    val displayOn: Boolean = true,
    val freeHeapMb: Int = 0
)
