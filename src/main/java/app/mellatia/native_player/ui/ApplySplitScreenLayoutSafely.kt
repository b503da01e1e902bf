/*
 * Wraps applySplitScreenLayout so that it runs on the main dispatcher, and any throwable is logged
 * as a warning instead of reaching the caller.
 */
package app.mellatia.native_player.ui

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import app.mellatia.native_player.data.model.ScreenLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Safe split-screen apply — suspend function that never throws.
 */
suspend fun PlayerActivity.applySplitScreenLayoutSafely(
    splitContainer: FrameLayout,
    zonePrimary: View?,
    layout: ScreenLayout?
) {
    try {
        // Views may only be changed on the main thread.
        withContext(Dispatchers.Main) {
            applySplitScreenLayout(splitContainer, zonePrimary, layout)
        }
    } catch (t: Throwable) {
        Log.w("PlayerActivity", "Split screen render failed (non-fatal)", t)
    }
}
