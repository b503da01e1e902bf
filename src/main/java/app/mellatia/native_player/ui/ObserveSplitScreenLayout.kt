package app.mellatia.native_player.ui

import android.view.View
import android.widget.FrameLayout
import kotlinx.coroutines.flow.collectLatest

// ─── Split Screen Layout ─────────────────────────────────────────────────────

/**
 * Observe the split-screen layout state and apply it safely.
 */
suspend fun PlayerActivity.observeSplitScreenLayout(
    splitContainer: FrameLayout,
    zonePrimary: View?
) {
    // A newer layout cancels an unfinished apply, and a null layout restores normal mode.
    splitScreenManager.layoutState.collectLatest { layout ->
        applySplitScreenLayoutSafely(splitContainer, zonePrimary, layout)
    }
}
