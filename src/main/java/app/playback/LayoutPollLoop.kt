package app.playback

import android.util.Log
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The layout polling loop of the split-screen manager, [SplitScreenManager]. On each cycle it fetches the screen's layout (a
 * layout without zones counts as none) and builds a change key; when the key differs from the last
 * one, it logs the change and publishes the layout. Then it waits 30s. A failed poll is non-fatal
 * and logged.
 */
internal class LayoutPollLoop(
    private val manager: SplitScreenManager,
    private val screenId: String,
) {
    suspend fun run() {
        while (currentCoroutineContext().isActive) {
            try {
                val layout = manager.api.fetchScreenLayout(screenId)
                    ?.takeIf { it.zones.isNotEmpty() }
                // Example: preset "P" with zones [a:5000,b:3000] and [c:0] gives
                // "P|a:5000,b:3000|c:0". A null layout gives a null key.
                val key = layout?.let {
                    "${it.preset}|" + it.zones.joinToString("|", transform = zoneMapper)
                }
                // Two null keys compare equal, so a layout that stays absent is logged and
                // published only once.
                if (key != manager.lastLayoutKey) {
                    manager.lastLayoutKey = key
                    Log.i(
                        "SplitScreenManager",
                        if (layout == null) {
                            "Split screen: none"
                        } else {
                            "Split screen: ${layout.preset} (${layout.zones.size} zones)"
                        },
                    )
                    manager.currentLayout.value = layout
                }
            } catch (e: Throwable) {
                Log.w("SplitScreenManager", "Layout poll failed (non-fatal): ${e.message}")
            }
            // The delay is outside the try, so a failed poll also waits 30s before the next
            // attempt.
            delay(30_000)
        }
    }
}
