package app.mellatia.native_player.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import app.mellatia.native_player.data.model.WallInfo

/**
 * Apply wall transform directly to the primary video zone view (outside of split screen).
 *
 * How a screen in a wall works:
 *   1. Via scaleX/scaleY (pivot at top-left), the content is enlarged so that
 *      visual_width = real_width * columns and visual_height = real_height * rows.
 *   2. Via translationX/translationY, the content is shifted so that only the
 *      assigned [positionX, positionY] cell covers the screen.
 *
 * Without a multi-cell wall, any leftover transform is reset.
 */
fun PlayerActivity.applyWallTransform(zonePrimary: View, info: WallInfo?) {
        // A 1x1 wall or null info counts as no wall, and any leftover transform is reset.
        if (info != null && (info.columns > 1 || info.rows > 1)) {
    // 1. Get real display pixel dimensions
    val context = zonePrimary.context
    // Screen size in pixels; if the lookup throws, 1920x1080 is assumed.
    val (screenW, screenH) = try {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From API R on, the current window bounds are used; older versions use the real display
        // metrics.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val bounds = wm.currentWindowMetrics.bounds
            bounds.width() to bounds.height()
        } else {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            wm.defaultDisplay.getRealMetrics(dm)
            dm.widthPixels to dm.heightPixels
        }
    } catch (_: Exception) { 1920 to 1080 }

    // Non-positive grid sizes become 1, so scale never drops to 0 and the clamp range below never
    // goes negative.
    val columns = info.columns.coerceAtLeast(1)
    val rows    = info.rows.coerceAtLeast(1)
    // An out-of-range position is clamped to the nearest edge cell.
    val posX    = info.positionX.coerceIn(0, columns - 1)
    val posY    = info.positionY.coerceIn(0, rows - 1)

    // Pivot at top-left so all offsets are in pixel-exact space
    zonePrimary.pivotX = 0f
    zonePrimary.pivotY = 0f

    // Scale view to (columns × rows) so content fills the wall
    zonePrimary.scaleX = columns.toFloat()
    zonePrimary.scaleY = rows.toFloat()

    // Shift so only the assigned cell is visible
    zonePrimary.translationX = -(screenW * posX).toFloat()
    zonePrimary.translationY = -(screenH * posY).toFloat()

    android.util.Log.i("WallManager",
        "Wall transform applied: ${columns}x${rows} cell ($posX,$posY) " +
        "scale=${columns}x${rows} trans=(${zonePrimary.translationX},${zonePrimary.translationY})"
    )
} else if (zonePrimary.scaleX != 1.0f || zonePrimary.scaleY != 1.0f ||
                   zonePrimary.translationX != 0f   || zonePrimary.translationY != 0f) {
            // Reset to normal when wall is disabled
            zonePrimary.pivotX = 0f
            zonePrimary.pivotY = 0f
            zonePrimary.scaleX = 1f
            zonePrimary.scaleY = 1f
            zonePrimary.translationX = 0f
            zonePrimary.translationY = 0f
            android.util.Log.i("WallManager", "Wall transform cleared (normal mode)")
        }
    }
