/*
 * Polls the backend once a minute for this screen's wall and publishes the result in the manager's
 * state. Each cycle fetches on IO, compares the result with mutableState, writes only on change,
 * then waits 60 s. A failed fetch is logged and the loop continues. The loop ends when the given
 * scope stops being active.
 */
package app.playback

import android.util.Log
import app.mellatia.native_player.data.model.WallInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class WallPoller(
    private val scope: CoroutineScope,
    private val manager: WallManager,
    private val screenId: String,
) {
    suspend fun run() {
        while (scope.isActive) {
            try {
                val newWall: WallInfo? = withContext(Dispatchers.IO) {
                    manager.supabaseApi.getScreenWallInfo(screenId)
                }
                val oldWall = manager.mutableState.value
                // Only id and grid fields are compared; a change in wallName alone does not update
                // the stored wall info.
                val changed = newWall?.wallId != oldWall?.wallId
                    || newWall?.columns != oldWall?.columns
                    || newWall?.rows != oldWall?.rows
                    || newWall?.positionX != oldWall?.positionX
                    || newWall?.positionY != oldWall?.positionY
                if (changed) {
                    if (newWall != null) {
                        Log.i("WallManager", "Wall: ${newWall.wallName} grid ${newWall.columns}x${newWall.rows} pos(${newWall.positionX},${newWall.positionY})")
                    } else {
                        Log.i("WallManager", "Wall: screen not in any wall")
                    }
                    // A null result is stored too, so readers see that the screen has left its
                    // wall.
                    manager.mutableState.value = newWall
                }
            } catch (e: Throwable) {
                // Catching Throwable also swallows a cancellation raised inside the fetch; the
                // loop still ends, because the delay below then throws.
                Log.w("WallManager", "Wall poll failed (non-fatal): ${e.message}")
            }
            // The wait sits outside the try, so even a failed poll is followed by a full minute's
            // pause before the next try.
            delay(60_000L)
        }
    }
}

/** The wall manager's poll of this screen's wall, run until the caller's coroutine is cancelled. */
suspend fun WallManager.wallPoller(screenId: String) = coroutineScope { WallPoller(this, this@wallPoller, screenId).run() }
