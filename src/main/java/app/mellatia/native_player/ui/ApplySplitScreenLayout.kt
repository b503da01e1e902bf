package app.mellatia.native_player.ui

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import app.mellatia.native_player.data.model.ScreenLayout

/**
 * Apply a split-screen layout to the split container, or restore the
 * primary zone (normal mode) when there is no layout or it has no zones.
 */
fun PlayerActivity.applySplitScreenLayout(
    splitContainer: FrameLayout,
    zonePrimary: View?,
    layout: ScreenLayout?
) {
    // Cleanup previous resources
    splitScreenManager.releaseResources()

    // Clear everything
    splitContainer.removeAllViews()

    // Old zones and resources are already cleared above, so both branches start empty.
    if (layout == null || layout.zones.isEmpty()) {
        // Normal mode: hide split container, show only primary
        splitContainer.visibility = View.GONE
        zonePrimary?.visibility = View.VISIBLE
        Log.i("SplitScreenManager", "Split screen cleared (normal mode)")
        return
    }

    val context = splitContainer.context
    splitContainer.visibility = View.VISIBLE
    // The primary zone is hidden while split zones are shown.
    zonePrimary?.visibility = View.GONE

    // Wait for layout pass so width/height are non-zero
    splitContainer.post {
        // Zones are passed in ascending zOrder.
        val sortedZones = layout.zones.sortedBy { it.zOrder }
        // Inflate zone views
        splitScreenManager.inflateSplitZones(sortedZones, splitContainer, context)
    }
}
