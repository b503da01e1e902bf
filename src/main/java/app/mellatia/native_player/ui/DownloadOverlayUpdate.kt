/*
 * Drives a download overlay from an array of combined values. It unpacks eight positional entries,
 * picks a phase (asset download, in-sync video, or remote video loading), and derives a percentage
 * and asset counts from it. The caller-owned Ref holders carry state between calls. wasDownloading
 * spots the start of a new run so the percentage can reset. lastPercent keeps the bar from moving
 * backward. readyShown keeps the overlay up while a ready display is pending.
 */
package app.mellatia.native_player.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.playback.PlaybackSnapshot
import app.playback.PlaybackState
import app.sync.SyncPhase
import app.sync.SyncSnapshot

internal suspend fun PlayerActivity.applyDownloadProgress(
    os: Array<Any?>,
    wasDownloading: kotlin.jvm.internal.Ref.BooleanRef,
    lastPercent: kotlin.jvm.internal.Ref.IntRef,
    readyShown: kotlin.jvm.internal.Ref.BooleanRef,
    overlay: LinearLayout,
    statusText: TextView,
    progressBar: ProgressBar,
    percentText: TextView,
    assetCountText: TextView?,
    assetNameText: TextView?
) {
    // Each cast throws ClassCastException if the entry at that index has another type, so the
    // array must be built in exactly this order.
    val isInSync = os[0] as Boolean
    val videoPreloading = os[1] as Float
    val videoProgress = os[2] as Float
    val downloadSnapshot = os[3] as SyncSnapshot
    val playbackSnapshot = os[4] as PlaybackSnapshot
    val doneAssets = os[5] as Int
    val totalAssets = os[6] as Int
    val currentName = os[7] as String

    val isAssetPhase = downloadSnapshot.phase == SyncPhase.DOWNLOADING_ASSETS
    val assetProgress = (downloadSnapshot.downloadProgress * 100f).toInt().coerceIn(0, 100)
    val videoPercent = if (isInSync) {
        val vStart = (videoPreloading * 100f).toInt()
        val vDoneVal = (videoProgress * 100f).toInt()
        // Scales the progress fraction by one over the expected segment count, so the start value
        // is 0 when preloading is 0. For example, preloading 0.5 gives 2 segments and a scale of
        // 50, and progress 0.4 then adds 20 to the start of 50, showing 70. The 0.99 cap keeps the
        // division finite.
        val expectedPreSegs = if (videoPreloading > 0) (1f / (1f - minOf(videoPreloading, 0.99f))).toInt().coerceAtLeast(1) else 0
        val scale = if (expectedPreSegs > 0) 100f / expectedPreSegs else 100f
        (vStart + vDoneVal * scale / 100f).toInt().coerceIn(0, 99)
    } else {
        (videoPreloading * 100f).toInt().coerceIn(0, 100)
    }
    val isVideoPreload = playbackSnapshot.state == PlaybackState.LOADING && playbackSnapshot.isVideo && !playbackSnapshot.isLocal
    val shouldShow = isAssetPhase || isInSync || isVideoPreload
    val percent = if (isAssetPhase) assetProgress
                  else if (isInSync) videoPercent
                  else if (isVideoPreload) (videoProgress * 100f).toInt().coerceIn(1, 99)
                  else 100

    // Asset counts come from the sync snapshot during asset download, else from the combined values while in sync
    val effectiveTotal = if (isAssetPhase) downloadSnapshot.totalAssets else if (isInSync) totalAssets else 0
    val effectiveDone = if (isAssetPhase) downloadSnapshot.downloadedAssets else if (isInSync) doneAssets else 0

    if (shouldShow) {
        if (!wasDownloading.element) {
            lastPercent.element = 0
            readyShown.element = false
        }
        wasDownloading.element = true
        cancelPendingHide()
        // The value only rises within a run, so a lower reading, such as a switch from assets to
        // video, never moves the bar back.
        if (percent > lastPercent.element) {
            lastPercent.element = percent
        }
        overlay.visibility = View.VISIBLE
        statusText.text = if (isVideoPreload) "PRÉPARATION VIDÉO" else "MISE À JOUR"
        progressBar.progress = lastPercent.element
        percentText.text = "${lastPercent.element}%"

        if (effectiveTotal > 0) {
            assetCountText?.text = "${effectiveDone} / ${effectiveTotal} assets"
            assetCountText?.visibility = View.VISIBLE
        } else {
            assetCountText?.visibility = View.GONE
        }

        if (!currentName.isNullOrBlank()) {
            assetNameText?.text = currentName
            assetNameText?.visibility = View.VISIBLE
        } else {
            assetNameText?.visibility = View.GONE
        }
    } else {
        // Only a run that reached 100 gets the ready display; otherwise the overlay is hidden
        // unless a ready display is still showing.
        if (wasDownloading.element && lastPercent.element >= 100) {
            showReadyThenHide(readyShown, overlay, statusText, percentText, progressBar, assetCountText, assetNameText)
        } else if (!readyShown.element) {
            overlay.visibility = View.GONE
        }
        wasDownloading.element = false
    }
}
