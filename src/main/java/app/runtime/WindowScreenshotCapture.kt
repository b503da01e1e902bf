/*
 * Captures the window into a new ARGB bitmap. On Android O and later it uses PixelCopy, with the
 * callback going to PixelCopyListener on the main looper. Otherwise the owner draws the view
 * directly.
 */
package app.runtime

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Window
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class WindowScreenshotCapture(
  private val window: Window,
  private val owner: ScreenshotUploader,
) {
  suspend fun capture(): Bitmap? =
    suspendCancellableCoroutine { continuation ->
      val view = window.decorView.rootView
      // The bitmap has the root view's current size.
      val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      val requestedPixelCopy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          PixelCopy.request(
            window,
            bitmap,
            PixelCopyListener(continuation, bitmap, owner, view),
            Handler(Looper.getMainLooper()),
          )
          // The continuation now belongs to the listener, so this path does not resume it.
          true
        } catch (_: Exception) {
          false
        }
      } else {
        false
      }

      // Without PixelCopy, fall back to drawing the view directly.
      if (!requestedPixelCopy) {
        // The unused bitmap is recycled before the owner's view capture supplies the result.
        bitmap.recycle()
        continuation.resume(owner.captureView(view))
      }
    }
}
