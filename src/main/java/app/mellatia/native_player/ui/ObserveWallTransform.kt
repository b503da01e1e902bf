package app.mellatia.native_player.ui

import android.view.View
import kotlinx.coroutines.flow.collectLatest

// ─── Wall Mode (grid cropping) ───────────────────────────────────────────────

/**
 * Observe wall-mode transform state and apply it to the primary zone.
 */
suspend fun PlayerActivity.observeWallTransform(zonePrimary: View) {
    // collectLatest cancels an unfinished apply when a newer state arrives.
    wallManager.state.collectLatest { info ->
        applyWallTransformSafely(zonePrimary, info)
    }
}
