/*
 * Runs applyWallTransform on the main dispatcher and logs any throwable as a warning, so a failed
 * transform never reaches the caller.
 */
package app.mellatia.native_player.ui

import android.util.Log
import android.view.View
import app.mellatia.native_player.data.model.WallInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Direct zone transform apply (for non-split mode).
 */
suspend fun PlayerActivity.applyWallTransformSafely(zonePrimary: View, info: WallInfo?) {
    try {
        // A view's scale and translation must be set on the main thread.
        withContext(Dispatchers.Main) {
            applyWallTransform(zonePrimary, info)
        }
    } catch (t: Throwable) {
        Log.w("PlayerActivity", "Wall transform apply failed (non-fatal)", t)
    }
}
