/*
 * Captures a screenshot through the owner after each interval until the given scope stops being
 * active.
 */
package app.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PeriodicCaptureLoop(
  private val intervalMillis: Long,
  private val owner: ScreenshotUploader,
) {
  suspend fun run(scope: CoroutineScope) {
    while (scope.isActive) {
      // The delay comes first, so no capture is taken at start.
      delay(intervalMillis)
      owner.capture("periodic")
    }
  }
}
