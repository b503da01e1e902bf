package app.runtime

import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

internal class PreloadAssetTask(
  private val owner: AssetCache,
  private val item: PlaylistItem,
  // The download runs outside the caller's scope, so a caller that is cancelled does not cancel
  // a download that other callers have joined.
  private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {

  /**
   * Deduplicates downloads per assetId. Only the caller whose Deferred wins putIfAbsent removes
   * the map entry.
   */
  suspend fun run() {
    owner.downloadProgressFlow.value = 0f

    // Atomic join: if download active, join; otherwise claim
    val existingDownload = owner.activeDownloads[item.assetId]
    if (existingDownload != null) {
      try {
        existingDownload.await()
      } catch (e: Exception) {
        // Failures of the joined download are ignored
      }
      return
    }

    // Claim this asset
    val deferred = scope.async {
      try {
        owner.downloadWithRetry(item)
      } catch (ex: Exception) {
        // Suppress download errors in download coroutine
      }
    }
    // The earlier lookup is not atomic, so putIfAbsent decides ownership and the losing Deferred
    // is cancelled.
    val existing = owner.activeDownloads.putIfAbsent(item.assetId, deferred)
    if (existing != null) {
      // Lost race — join the existing one
      deferred.cancel()
      try {
        existing.await()
      } catch (e: Exception) {
        // Failures of the joined download are ignored
      }
      return
    }

    // We own this download — await then cleanup
    try {
      deferred.await()
    } finally {
      // Removed in finally, so a cancelled await still frees the slot for a later attempt.
      owner.activeDownloads.remove(item.assetId)
    }
  }
}
