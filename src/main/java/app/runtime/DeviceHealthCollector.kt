/*
 * Builds a snapshot of device state and publishes it on a StateFlow. The snapshot covers CPU load
 * from /proc/stat, system memory, storage on the files directory's filesystem, media cache size,
 * battery, network transport, an IPv4 address, uptime and screen size. Each collectHealth call
 * builds a new DeviceHealth and sets it as healthFlow's value, so collectors see the latest call's
 * result. CPU load is measured against tick counters saved by the previous call, so one instance
 * must be reused across calls. Most probes catch exceptions and fall back to 0 or null, but the
 * memory and network lookups are not wrapped.
 */
package app.runtime

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.WindowManager

import app.mellatia.native_player.data.model.DeviceHealth

import java.io.RandomAccessFile

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DeviceHealthCollector(private val context: Context) {

    /**
     * Holds a default DeviceHealth until the first collectHealth call replaces it.
     */
    private val _healthFlow = MutableStateFlow(DeviceHealth())
    val healthFlow: StateFlow<DeviceHealth> = _healthFlow

    /**
     * Both counters start at 0, so the first call measures CPU load over all ticks counted since
     * boot.
     */
    private var lastIdleTicks = 0L
    private var lastTotalTicks = 0L
    /**
     * Uptime is counted from this collector's construction, not from device boot.
     */
    private val startTimeMillis = System.currentTimeMillis()

    fun collectHealth(): DeviceHealth {
        // CPU
        val cpuPercent = try {
            // The first line of /proc/stat is the aggregate cpu line; after splitting on
            // whitespace, parts[0] is the label and parts[4] is the idle count.
            val reader = RandomAccessFile("/proc/stat", "r")
            val line = reader.readLine()
            reader.close()
            val parts = line.split("\\s+".toRegex())
            val idle = parts[4].toLong()
            // user, nice, system, idle, iowait, irq, softirq
            val total = parts.drop(1).take(7).sumOf { it.toLong() }
            // Example: if total ticks rose by 400 and idle ticks by 100 since the last call, usage
            // is 1 - 100/400 = 75%.
            val idleDiff = idle - lastIdleTicks
            val totalDiff = total - lastTotalTicks
            lastIdleTicks = idle
            lastTotalTicks = total
            // Two calls within the same tick give a zero difference, which would divide by zero,
            // so 0% is reported instead.
            if (totalDiff == 0L) 0f else {
                val usage = 1.0 - (idleDiff.toDouble() / totalDiff.toDouble())
                (usage * 100).toFloat().coerceAtMost(100f)
            }
        } catch (_: Exception) { 0f }

        // Memory
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)
        // Used memory is total minus available, truncated to whole MiB; for example, 4096 MiB
        // total and 1024 MiB available give 3072.
        val memoryUsed = ((memInfo.totalMem - memInfo.availMem) / (1024 * 1024)).toInt()

        // Total device memory (not app heap)
        val memInfo2 = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo2)
        val memoryTotal = (memInfo2.totalMem / (1024 * 1024)).toInt()

        // Storage
        val storageUsed = try {
            // The figures are for the filesystem holding the app's files directory, not for the
            // app's own files.
            val statFs = StatFs(context.filesDir.absolutePath)
            ((statFs.totalBytes - statFs.availableBytes) / (1024 * 1024)).toInt()
        } catch (_: Exception) { 0 }
        // This sits in its own try, so a failure here does not zero the used figure above, or the
        // reverse.
        val storageTotal = try {
            (StatFs(context.filesDir.absolutePath).totalBytes / (1024 * 1024)).toInt()
        } catch (_: Exception) { 0 }

        // Cache size
        val cacheSize = try {
            // Bytes are summed before dividing, so a cache under 1 MiB reports 0.
            val cacheDir = java.io.File(context.cacheDir, "media_cache")
            if (cacheDir.exists()) {
                (cacheDir.walkTopDown().map { it.length() }.sum() / (1024 * 1024)).toInt()
            } else 0
        } catch (_: Exception) { 0 }

        // Battery
        val temperature = try {
            // Passing a null receiver returns the current sticky battery broadcast without
            // registering anything.
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val temp = batteryIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0
            // The extra is in tenths of a degree Celsius, so 315 becomes 31.5; 0 or a missing
            // extra gives null.
            if (temp > 0) temp / 10f else null
        } catch (_: Exception) { null }

        val batteryLevel = try {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (_: Exception) { null }

        // Reads the sticky broadcast again; a full battery also counts as charging.
        val isCharging = try {
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        } catch (_: Exception) { null }

        // Network
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        // There are no capabilities when there is no active network, and that case is reported as
        // "offline".
        val capabilities = cm.getNetworkCapabilities(network)
        // Transports are checked in order, so a network reporting both ethernet and wifi is
        // labelled "ethernet".
        val networkMethod = when {
            capabilities == null -> "offline"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "unknown"
        }

        // IP Address
        val ipAddress = try {
            // Takes the first non-loopback IPv4 address in interface enumeration order; it is null
            // if there is none.
            val interfaces = java.util.Collections.list(java.net.NetworkInterface.getNetworkInterfaces())
            val addrs = interfaces.flatMap { java.util.Collections.list(it.inetAddresses) }
            addrs.firstOrNull { !it.isLoopbackAddress && it is java.net.Inet4Address }?.hostAddress
        } catch (_: Exception) { null }

        // Uptime
        val uptimeSeconds = ((System.currentTimeMillis() - startTimeMillis) / 1000).toInt()

        // Screen Resolution
        val screenResolution = try {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val dm = DisplayMetrics()
            // Real metrics give the full display size, including system bars, formatted as width
            // by height, for example 1920x1080.
            wm.defaultDisplay.getRealMetrics(dm)
            "${dm.widthPixels}x${dm.heightPixels}"
        } catch (_: Exception) { null }

        // The flow is updated with the same object that is returned. freeHeapMb is this process's
        // free heap, not device memory.
        return DeviceHealth(
            cpuUsage = cpuPercent,
            memoryUsedMb = memoryUsed,
            memoryTotalMb = memoryTotal,
            storageUsedMb = storageUsed,
            storageTotalMb = storageTotal,
            cacheSizeMb = cacheSize,
            batteryLevel = batteryLevel,
            temperature = temperature,
            batteryCharging = isCharging,
            freeHeapMb = (Runtime.getRuntime().freeMemory() / (1024 * 1024)).toInt(),
            networkType = networkMethod,
            ipAddress = ipAddress,
            uptimeS = uptimeSeconds,
            resolution = screenResolution,
            appVersion = "1.0.4",
            osVersion = "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            deviceType = "${Build.MANUFACTURER} ${Build.MODEL}",
            timezone = java.util.TimeZone.getDefault().id,
        ).also { _healthFlow.value = it }
    }
}
