/*
 * Finds the upcoming playlist items that have no cached file, then prefetches them all in parallel
 * and waits for every one.
 */
package app.runtime

import app.mellatia.native_player.data.model.PlaylistItem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class UncachedItemsCollector(
  private val start: Int,
  private val count: Int,
  private val items: List<PlaylistItem>,
  private val manager: AssetCache,
) {
  /**
   * Indices start one past count: with start 3, count 5 and six items, items 0, 1 and 2 are
   * checked; a start below 1 gives an empty list.
   */
  suspend fun collect(scope: CoroutineScope) =
    (1..start)
      .mapNotNull { index ->
        // Walk the playlist from the given offset, wrapping around its end.
        val item =
          items[
            (index + count) % items.size,
          ]
        val cached = manager.assetDao.getByAssetId(item.assetId)
        // A row whose file is gone still counts as uncached, so the item is fetched again.
        if (cached != null && File(cached.localPath).exists()) {
          null
        } else {
          item
        }
      }
      .map { item ->
        scope.async {
          AssetPrefetchTask(manager, item).run()
        }
      }.awaitAll()
}
