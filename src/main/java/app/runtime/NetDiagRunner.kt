/*
 * Gathers a network snapshot into a NetworkDiagnostic: the active network's capabilities and
 * transport, then three timed probes run one after another, a DNS lookup of the backend host, a
 * system ping of the ping host and a TCP connect to the backend port. Each probe yields elapsed
 * milliseconds and a success flag; any exception gives a null time and false. The context, backend
 * URL, ping host and device IP all come from DiagnosticsReporter.
 */
package app.runtime

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import java.net.InetAddress
import java.net.Socket

class NetDiagRunner(private val diagnosticsReporter: DiagnosticsReporter) {
    suspend operator fun invoke(): NetworkDiagnostic {
        val cm = diagnosticsReporter.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = cm.activeNetwork
        val caps = if (activeNetwork != null) cm.getNetworkCapabilities(activeNetwork) else null

        val backend = java.net.URI(diagnosticsReporter.backendUrl)
        var dnsOk = false; var dnsMs: Long? = null
        // The time covers only the lookup; an unknown host or any other exception gives (null,
        // false).
        val dnsResult = try { val t = System.currentTimeMillis(); InetAddress.getByName(backend.host); Pair(System.currentTimeMillis()-t, true) } catch(_: Exception) { Pair(null, false) }
        dnsMs = dnsResult.first; dnsOk = dnsResult.second

        var pingMs: Long? = null; var pingOk = false
        // Runs ping with 3 packets and a 5 s wait, blocking until the process exits; success means
        // exit code 0, and the time covers the whole process.
        val pingResult = try { val t = System.currentTimeMillis(); val p = Runtime.getRuntime().exec("ping -c 3 -W 5 ${diagnosticsReporter.pingHost}"); p.waitFor(); Pair(System.currentTimeMillis()-t, p.exitValue()==0) } catch(_: Exception) { Pair(null, false) }
        pingMs = pingResult.first; pingOk = pingResult.second

        var supaMs: Long? = null; var supaOk = false
        val supaResult = try { val t = System.currentTimeMillis(); Socket().use { s -> s.connect(java.net.InetSocketAddress(backend.host, if (backend.port > 0) backend.port else if (backend.scheme == "http") 80 else 443), 5000) }; Pair(System.currentTimeMillis()-t, true) } catch(_: Exception) { Pair(null, false) }
        supaMs = supaResult.first; supaOk = supaResult.second

        // True only when the http.proxyHost system property is set and not empty.
        val proxy = System.getProperty("http.proxyHost")?.isNotEmpty() == true

        val result = NetworkDiagnostic(
            activeNetwork != null,
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true,
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true,
            when {
                // Ethernet is checked before Wi-Fi and cellular, so a network with several
                // transports reports the first match.
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> "ethernet"
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
                caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "cellular"
                else -> "none"
            },
            caps?.linkDownstreamBandwidthKbps ?: 0,
            caps?.linkUpstreamBandwidthKbps ?: 0,
            diagnosticsReporter.deviceMonitor.collectHealth().ipAddress,
            dnsMs, dnsOk,
            pingMs, pingOk,
            supaOk, supaMs,
            proxy,
            caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL) == true
        )
        Log.i(TAG, "Network diag: net=${activeNetwork!=null} inet=${caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true} dns=${dnsMs}ms ping=${pingMs}ms supa=${supaMs}ms")
        return result
    }

    private companion object {
        const val TAG = "Diagnostics"
    }
}
