package app.mellatia.native_player.ui

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import app.mellatia.native_player.data.model.PlayerManifest
import app.mellatia.player.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.playback.PlaybackEngine
import app.playback.PlaybackListener
import playback.PlaybackState
import playback.PlaybackStateSnapshot
import app.runtime.RemoteCommandHandler

@AndroidEntryPoint
class PlayerActivity : ComponentActivity(), RemoteCommandHandler, PlaybackListener {

    /**
     * Observers read this once when they start, so it must be set before observeDownloadProgress
     * and observePlaybackForWatchdog run. If it is null then, they do nothing and do not retry.
     */
    var engine: PlaybackEngine? = null

    /**
     * SupervisorJob means a failure in one launched observer does not cancel the others. Main
     * dispatcher and uiHandler share the main thread, so the local state used below needs no
     * locking.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val uiHandler = Handler(Looper.getMainLooper())

    /**
     * Feeds every manifest emitted by SyncOrchestrator to the engine, and falls back
     * after 20s if the engine is still idle.
     */
    private fun observeActiveManifest() {
        // When SyncOrchestrator emits a non-null manifest, hand it to the engine to start playback.
        scope.launch {
            // collectLatest cancels an unfinished feed when a newer manifest arrives. The catch
            // keeps this collector alive after a failed feed.
            syncOrchestrator.activeManifest.collectLatest { active ->
                if (active == null) return@collectLatest
                try {
                    feedManifestToEngine(active)
                } catch (e: Exception) {
                    Log.e("PlayerActivity", "Failed to feed ActiveManifest to engine", e)
                }
            }
        }

        // Still idle after 20s: force the current manifest in, or re-check whether sync may start.
        val TAG = "PlayerActivity"
        // Runs once, 20s after this call. A null engine gives a null state, so neither branch
        // fires, and any non-IDLE state is left alone.
        scope.launch {
            kotlinx.coroutines.delay(20_000)
            val state = engine?.state?.value
            val activeManifestNow: PlayerManifest? = syncOrchestrator.activeManifest.value
            when {
                state == PlaybackState.IDLE && activeManifestNow != null -> {
                    Log.w(TAG, "Fallback: still IDLE after 20s, forcing feedManifestToEngine")
                    feedManifestToEngine(activeManifestNow)
                }
                state == PlaybackState.IDLE && activeManifestNow == null -> {
                    Log.w(TAG, "Fallback: still IDLE after 20s, re-checking sync eligibility")
                    startSyncIfReady("idle_fallback_20s")
                }
            }
        }
    }

    private fun observeDownloadProgress() {
        // If any of these four views is missing, the observer never starts. The count and
        // asset-name views are optional.
        val overlay: LinearLayout = findViewById(R.id.download_overlay) ?: return
        val statusText: TextView = findViewById(R.id.download_status_text) ?: return
        val progressBar: ProgressBar = findViewById(R.id.download_progress_bar) ?: return
        val percentText: TextView = findViewById(R.id.download_percent_text) ?: return
        val countText: TextView? = findViewById(R.id.download_asset_count_text)
        val assetNameText: TextView? = findViewById(R.id.download_asset_name_text)

        // Without an engine there are no playback snapshots to combine.
        val engineSnapshots = engine?.snapshots ?: return

        var wasDownloading = false
        var lastPercent = 0
        // Guards against showing "ready" again while its auto-hide is still pending.
        var readyShown = false

        fun cancelPendingHide() {
            downloadOverlayHideRunnable?.let { uiHandler.removeCallbacks(it) }
            downloadOverlayHideRunnable = null
        }

        fun showReadyThenHide() {
            if (readyShown) return
            readyShown = true
            overlay.visibility = View.VISIBLE
            statusText.text = "✓ PRÊT"
            percentText.text = "100%"
            progressBar.progress = 100
            countText?.visibility = View.GONE
            assetNameText?.visibility = View.GONE
            cancelPendingHide()

            // The runnable is kept in a field so a later frame can cancel the hide. Clearing
            // readyShown lets the next ready state show again.
            val r =
                    Runnable {
                        overlay.visibility = View.GONE
                        readyShown = false
                    }
            downloadOverlayHideRunnable = r
            uiHandler.postDelayed(r, 3000)
        }

        // combine emits only after every source has emitted at least once. Until then the overlay
        // is not touched.
        scope.launch {
            combine(
                assetCache.progress,
                assetCache.status,
                assetCache.count,
                syncOrchestrator.syncStatus,
            ) { prog: Int, stat: String, cnt: String, sync: SyncStatus ->
                BundleFrame(
                    progress = prog,
                    status = stat,
                    count = cnt,
                    syncStatus = sync,
                )
            }
                    .combine(engineSnapshots) { frame, snaps -> frame.copy(snapshots = snaps) }
                    .combine(assetCache.ready) { frame, ready: Boolean -> frame.copy(ready = ready) }
                    .combine(assetCache.percent) { frame, percent: Int -> frame.copy(percent = percent) }
                    .combine(assetCache.assetName) { frame, assetName: String? ->
                        frame.copy(assetName = assetName)
                    }
                    .collectLatest { f ->
                        val runtimeControlled =
                                f.syncStatus is SyncStatus.Activating ||
                                        f.syncStatus is SyncStatus.Activated
                        when {
                            // Runtime-controlled activation states own the overlay.
                            runtimeControlled -> {
                                overlay.visibility = View.GONE
                                cancelPendingHide()
                                readyShown = false
                                wasDownloading = false
                                lastPercent = 0
                            }

                            // Ready: nothing was downloading, or the download reached 100%.
                            // Show "PRÊT" for 3s, then hide.
                            f.ready && (!wasDownloading || lastPercent >= 100) -> {
                                // A tracked download that stopped below 100% never reaches this
                                // branch, so "PRÊT" is not shown for a partial download.
                                showReadyThenHide()
                                wasDownloading = false
                                lastPercent = 0
                            }

                            // Download in progress: overlay stays hidden, progress is tracked.
                            f.status == "downloading" -> {
                                overlay.visibility = View.GONE
                                cancelPendingHide()
                                readyShown = false
                                wasDownloading = true
                                lastPercent = f.percent
                            }

                            // Download finished but not ready: reset overlay.
                            else -> {
                                cancelPendingHide()
                                readyShown = false
                                // Only a tracked download that reached 100% without becoming ready
                                // hides the overlay. Otherwise visibility is left as it is.
                                if (wasDownloading && f.percent >= 100 && !f.ready) {
                                    overlay.visibility = View.GONE
                                }
                                wasDownloading = false
                                lastPercent = 0
                            }
                        }
                    }
        }
    }

    private var downloadOverlayHideRunnable: Runnable? = null

    /**
     * The fields with defaults are filled in by the later combine steps.
     */
    private data class BundleFrame(
        val progress: Int,
        val status: String,
        val count: String,
        val syncStatus: SyncStatus,
        val snapshots: PlaybackStateSnapshot? = null,
        val ready: Boolean = false,
        val percent: Int = 0,
        val assetName: String? = null,
    )

    private fun observePlaybackForWatchdog() {
        scope.launch {
            engine?.snapshots?.collectLatest { snap ->
                // Remember when playback stopped; cleared again once it plays.
                if (!snap.isPlaying) {
                    // Only the first non-playing snapshot sets this, so it marks when the pause
                    // began.
                    if (pausedSinceMs == null) {
                        pausedSinceMs = System.currentTimeMillis()
                    }
                } else {
                    pausedSinceMs = null
                }
            }
        }
    }

    private fun observeScheduleEngine() {
        scope.launch {
            scheduleEngine.health.collectLatest { health ->
                val TAG = "RxOSSchedule"
                // Runs on every health emission, whatever the status.
                reportRuntimeRecoveryIfReady()
                when (health.status) {
                    HealthStatus.CRITICAL -> {
                        Log.w(TAG, "Schedule health CRITICAL: ${health.issues.joinToString()}")
                        // Fires on every CRITICAL emission, not just the first.
                        syncOrchestrator.triggerForcedSync()
                    }
                    HealthStatus.DEGRADED -> {
                        Log.i(TAG, "Schedule health DEGRADED: ${health.issues.joinToString()}")
                    }
                    HealthStatus.HEALTHY -> {
                        /* OK */
                    }
                }
            }
        }
        scope.launch {
            localScheduler.pendingCount.collectLatest { }
        }
        scope.launch {
            scheduleEngine.alerts.collectLatest { alert ->
                val TAG = "RxOSAlert"
                when (alert) {
                    "CACHE_NEAR_FULL" -> {
                        Log.w(TAG, alert)
                        assetCache.cleanupStaleAssets()
                    }

                    "CACHE_CRITICAL" -> {
                        Log.e(TAG, alert)
                        assetCache.emergencyClear()
                    }
                }
            }
        }
    }

    private fun observeSyncForWatchdog() {
        scope.launch {
            syncOrchestrator.syncStatus.collectLatest { status ->
                val TAG = "RxOSWatchdog"
                if (status is SyncStatus.Idle) {
                    // collectLatest cancels this wait when a new status arrives, so the check only
                    // runs if Idle lasts the full 5s.
                    delay(5_000)
                    if (assetCache.getCachedAssets().isEmpty()) {
                        Log.w(
                                TAG,
                                "Watchdog: idle for 5s with empty cache, triggering forced sync"
                        )
                        syncOrchestrator.triggerForcedSync()
                    }
                }
            }
        }
    }
}
