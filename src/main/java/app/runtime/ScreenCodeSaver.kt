/*
 * Writes the given screen code into the screen config under the fixed key screen_code.
 */
package app.runtime

import app.mellatia.native_player.data.local.ScreenConfigEntity

internal class ScreenCodeSaver(
  private val manager: ManifestSyncManager,
  private val screenCode: String,
) {
  suspend fun run() {
    manager.screenConfigDao
      .set(ScreenConfigEntity(key = "screen_code", value = screenCode))
  }
}
