package app.mellatia.native_player.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.mellatia.native_player.data.model.PlaylistItem
import app.mellatia.player.R
import app.cache.CacheManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import app.runtime.PairingContext
import runtime.PairingManager
import app.runtime.RemoteCommandHandler
import runtime.Telemetry
import sync.SyncOrchestrator

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), PlaybackListener, RemoteCommandHandler {

    private var engine: PlaybackEngine? = null
    @Inject lateinit var pairingManager: PairingManager
    @Inject lateinit var syncOrchestrator: SyncOrchestrator
    @Inject lateinit var cacheManager: CacheManager
    @Inject lateinit var telemetry: Telemetry

    private var isSafeMode = false
    private var lastPairingContext: PairingContext? = null
    private var activeScreenCode: String? = null

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // ════════════════════════════════════════════════════════
    //  BOOT SEQUENCE — 4 phases
    // ════════════════════════════════════════════════════════

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phase 0: Display UI IMMEDIATELY (synchronous, in try/catch)
        try {
            setContentView(R.layout.activity_player)
            val idleView = findViewById<View?>(R.id.idle_view)
            idleView?.visibility = android.view.View.VISIBLE
            android.util.Log.i("PlayerActivity", "Phase 0: UI displayed")
        } catch (e: Throwable) {
            android.util.Log.e("PlayerActivity", "Phase 0 FATAL: Cannot set content view", e)
            // Returning here skips the boot coroutine entirely, so a layout failure leaves the
            // activity open with no pairing check or boot phases.
            return
        }

        // SupervisorJob keeps one failed child coroutine, such as a remote command, from
        // cancelling the boot sequence or other launches. Dispatchers.Main keeps UI calls like
        // startActivity legal here.
        scope.launch {
            // delay suspends rather than blocks, so the main thread can draw the idle view before
            // pairing is restored.
            delay(500L)

            // Pre-check: verify enrollment before entering bootstrap
            var screenCode: String? = null
            try {
                val pairing = pairingManager.restorePairing()
                lastPairingContext = pairing
                android.util.Log.i("PlayerActivity", "PAIRING_CHECK: isPaired=${pairing.isPaired}, code=${pairing.screenCode}, screenId=${pairing.screenId}")
                // A paired state with a null or blank screen code is treated as unpaired.
                if (!pairing.isPaired || pairing.screenCode.isNullOrBlank()) {
                    android.util.Log.w("PlayerActivity", "Device not paired — redirecting to PairingActivity")
                    startActivity(Intent(this@PlayerActivity, PairingActivity::class.java))
                    // finish() removes the player from the back stack, and return@launch keeps the
                    // boot phases from running.
                    finish()
                    return@launch
                }
                screenCode = pairing.screenCode
                activeScreenCode = screenCode
            } catch (e: Throwable) {
                // Any Throwable from restorePairing falls back to the stored code instead of
                // redirecting straight to pairing.
                android.util.Log.e("PlayerActivity", "PAIRING_CHECK FAILED — checking fallback sources", e)
                // Fallback: check whether enrollment is recorded in DeviceIdentity even though the pairing check failed
                val fallbackCode = deviceIdentity.getStoredValue("enrolled_screen_code")
                if (fallbackCode.isNullOrBlank()) {
                    android.util.Log.w("PlayerActivity", "No pairing found anywhere — redirecting to PairingActivity")
                    startActivity(Intent(this@PlayerActivity, PairingActivity::class.java))
                    finish()
                    return@launch
                }
                android.util.Log.i("PlayerActivity", "PAIRING_FALLBACK: Found screenCode in deviceIdentity: $fallbackCode")
                screenCode = fallbackCode
                activeScreenCode = fallbackCode
            }

            // Both branches above either return or set a non-blank screenCode before this point.
            // Phases run strictly in order, with gaps of 1.5 s, 3 s and 5 s, so phase 4 starts at
            // least 10 s after the pairing check.
            runPhase(1, "Engine init", suspend { engineInitPhase(this@PlayerActivity, screenCode) })
            delay(1500L)
            runPhase(2, "Sync & playback", suspend { syncPlaybackPhase(this@PlayerActivity, screenCode) })
            delay(3000L)
            runPhase(3, "Services & watchdog", suspend { servicesPhase(this@PlayerActivity) })
            delay(5000L)
            runPhase(4, "Diagnostics & OTA", suspend { diagnosticsPhase(this@PlayerActivity) })

            android.util.Log.i("PlayerActivity", "All boot phases completed (safeMode=$isSafeMode)")
        }
    }

    // ════════════════════════════════════════════════════════
    //  RemoteCommandHandler Implementation
    // ════════════════════════════════════════════════════════

    override fun onClearCache() {
        scope.launch(Dispatchers.IO) {
            cacheManager.clearAll()
            telemetry.logEvent("info", "Cache cleared (remote)", "CMD_CLEAR_CACHE", null)
        }
    }

    override fun onClearAsset(assetId: String) {
        scope.launch(Dispatchers.IO) {
            cacheManager.clearAll()
            telemetry.logEvent("info", "Asset cache cleared for: $assetId", "CMD_CLEAR_ASSET",
                mapOf("asset_id" to assetId))
        }
    }

    override fun onEmergencyOverride(payload: Map<String, Any>?) {
        scope.launch {
            // A null payload logs null metadata. Otherwise every value is sent as its toString().
            telemetry.logEvent("warn", "Emergency override activated", "CMD_EMERGENCY",
                payload?.mapValues { it.value.toString() })
            val mediaUrl = payload?.get("media_url")?.toString()
            val mediaType = payload?.get("media_type")?.toString() ?: "image"
            // Any Number type is accepted and truncated to Long, so 1500.7 becomes 1500. A missing
            // or non-numeric value, such as the string "5000", becomes 30 s.
            val durationMs = (payload?.get("duration_ms") as? Number)?.toLong() ?: 30000L
            // Without media_url only the telemetry event happens, and current playback is left
            // unchanged.
            if (mediaUrl != null) {
                val emergencyItem = PlaylistItem(
                    "emergency_override",
                    "emergency",
                    mediaType,
                    mediaUrl,
                    0L,
                    null,
                    durationMs,
                    0,
                    "Emergency Override"
                )
                // If the engine is still null, the override is dropped.
                engine?.loadPlaylist(listOf(emergencyItem), "emergency")
            }
        }
    }

    override fun onForceSync() {
        scope.launch {
            syncOrchestrator.forceSync()
        }
    }

    // ════════════════════════════════════════════════════════
    //  PlaybackListener Implementation
    // ════════════════════════════════════════════════════════

    override fun onError(item: PlaylistItem, error: String) {
        scope.launch {
            telemetry.logEvent("error", "Playback error: $error on ${item.name}",
                "PLAYBACK_ERROR", mapOf("item_id" to item.id, "type" to item.type))
        }
    }

    // ════════════════════════════════════════════════════════
    //  Back Navigation — blocked
    // ════════════════════════════════════════════════════════

    override fun onBackPressed() {
        // Back press is blocked
    }
}
