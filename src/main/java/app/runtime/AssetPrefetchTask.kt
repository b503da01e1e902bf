/*
 * Runs the preload of one playlist item on the IO dispatcher, so the caller's thread is not
 * blocked.
 */
package app.runtime

import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AssetPrefetchTask(
  private val repository: AssetCache,
  private val item: PlaylistItem,
) {
  suspend fun run() {
    withContext(Dispatchers.IO) {
      PreloadAssetTask(repository, item).run()
    }
  }
}
