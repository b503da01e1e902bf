package app.mellatia.native_player.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.activity.ComponentActivity
import app.mellatia.native_player.data.local.PendingPopEntity
import app.mellatia.native_player.data.model.PlaylistItem
import app.mellatia.native_player.data.model.PopEntry
import dagger.hilt.android.AndroidEntryPoint
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playback.PlaybackEngine
import app.playback.PlaybackListener
import app.runtime.DiagnosticsReporter
import app.runtime.HeartbeatBuilder
import app.runtime.LogLevel
import runtime.LogManager
import app.runtime.OtaCheckRunner
import app.runtime.OtaManager
import app.runtime.RemoteCommandHandler
import runtime.Telemetry

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {

    @Inject lateinit var telemetry: Telemetry
    @Inject lateinit var diagnosticsEngine: DiagnosticsReporter
    @Inject lateinit var logManager: LogManager
    @Inject lateinit var telemetryCollector: HeartbeatBuilder
    @Inject lateinit var otaManager: OtaManager
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var engine: PlaybackEngine? = null

    override fun onFullDiagnostics() {
        scope.launch(Dispatchers.IO) {
            diagnosticsEngine.runFullDiagnostics(telemetryCollector)
        }
    }

    override fun onItemCompleted(
        item: PlaylistItem,
        index: Int,
        durationMs: Long,
        completed: Boolean,
        skipReason: String?
    ) {
        val endTime = System.currentTimeMillis()
        scope.launch {
            val itemId = item.id
            val assetId = item.assetId
            val playlistId = engine?.state?.value?.playlistId
            val startTime = endTime - durationMs
            val expectedDurationMs: Long = item.durationMs
            val completionReason = if (skipReason != null) "skip" else if (completed) "natural_end" else "error"
            val actualDurationMs = endTime - startTime
            val status = if (completed) {
                "success"
            } else if (actualDurationMs > 0L && actualDurationMs >= expectedDurationMs * 0.5) {
                "partial"
            } else {
                "failed"
            }

            // Sign the proof-of-play record keyed by the device id; fall back to a short hash
            val signature = try {
                val deviceId = telemetry.deviceIdProvider.getDeviceId()
                val payload = "$itemId|$startTime|$endTime|$actualDurationMs|$completed|$deviceId"
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(SecretKeySpec(deviceId.toByteArray(Charsets.UTF_8), "HmacSHA256"))
                mac.doFinal(payload.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                Log.w("Telemetry", "HMAC computation failed, using fallback", e)
                ("$itemId|$startTime".hashCode().toLong() and 0xffffffffL).toString(16).take(8)
            }

            fun formatUtc(date: Date): String {
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                return format.format(date)
            }

            val startedAt = formatUtc(Date(startTime))
            val endedAt = formatUtc(Date(endTime))
            val recordedAt = formatUtc(Date())

            val entry = PopEntry(
                itemId, assetId, playlistId, null, startedAt, endedAt, expectedDurationMs,
                actualDurationMs, actualDurationMs, 0, completionReason, status, completed,
                skipReason, signature, recordedAt
            )
            val json = telemetry.gson.toJson(entry)
            telemetry.pendingPopDao.insert(PendingPopEntity(json = json))
        }
    }

    override fun onNetworkDiagnostics() {
        scope.launch(Dispatchers.IO) {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            val caps = activeNetwork?.let { cm.getNetworkCapabilities(it) }

            val diag = mutableMapOf<String, Any>(
                "has_network" to (activeNetwork != null),
                "has_internet" to (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true),
                "has_validated" to (caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true),
                "is_wifi" to (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true),
                "is_cellular" to (caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true),
                "is_ethernet" to (caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true),
                "link_downstream_kbps" to (caps?.linkDownstreamBandwidthKbps ?: 0),
                "link_upstream_kbps" to (caps?.linkUpstreamBandwidthKbps ?: 0),
            )

            // Ping test
            try {
                val start = System.currentTimeMillis()
                val process = Runtime.getRuntime().exec("ping -c 3 -W 5 8.8.8.8")
                process.waitFor()
                val elapsed = System.currentTimeMillis() - start
                diag["ping_ms"] = elapsed
                diag["ping_success"] = process.exitValue() == 0
            } catch (e: Exception) {
                diag["ping_success"] = false
                diag["ping_error"] = e.message ?: ""
            }

            // DNS check
            try {
                val start = System.currentTimeMillis()
                InetAddress.getByName("supabase.co")
                val elapsed = System.currentTimeMillis() - start
                diag["dns_ms"] = elapsed
                diag["dns_success"] = true
            } catch (e: Exception) {
                diag["dns_success"] = false
            }

            telemetry.writeLog(
                "info", "Network diagnostics completed", "CMD_NET_DIAG", diag
            )
        }
    }

    override fun onOrientationChange(orientation: String) {
        applyOrientation(orientation)
        scope.launch {
            telemetry.writeLog("info",
                "Orientation changed to $orientation", "CMD_ORIENT",
                mapOf("orientation" to orientation))
        }
    }

    override fun onOtaCheck() {
        scope.launch {
            logManager.logOta(LogLevel.INFO, "Manual OTA check triggered (remote)", "CMD_OTA_CHECK")
            withContext(Dispatchers.IO) { OtaCheckRunner(otaManager).run() }
        }
    }

    override fun onOtaInstall(params: Map<String, Any>?) {
        scope.launch { OtaInstallRunner(params).run(this@PlayerActivity) }
    }

    override fun onPause() {
        super.onPause()
        // Failures here must not block pausing
        try { powerRecovery.stop() } catch (e: Throwable) {}
        scope.launch { try { savePlaybackState() } catch (e: Throwable) {} }
    }

}
