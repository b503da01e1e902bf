/*
 * Marks the sync phase as asset downloading, then passes every requirement to ParallelRunner with
 * a two-permit semaphore, a shared results list and a completion counter. coroutineScope returns
 * only after its child coroutines finish, so the outcomes are counted and a summary is logged
 * after that work ends.
 */
package app.sync

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

class DownloadAssetsRunner(
    private val cache: MediaDownloader,
    private val assets: List<AssetRequirement>
) {

    suspend fun run(): List<CacheResult> {
        cache.stateStore.setPhase(SyncPhase.DOWNLOADING_ASSETS)
        // At most two downloads run at the same time
        val sem = Semaphore(2)
        val results = ArrayList<CacheResult>()
        val total = assets.size
        val completed = Ref.IntRef()

        coroutineScope {
            ParallelRunner(assets, sem, cache, results, completed, total).runAll()
        }

        // AlreadyCached counts as a success, and a result that is neither success nor Failed is in
        // neither count.
        val success = results.count { it is Success || it is AlreadyCached }
        val failed = results.count { it is Failed }
        cache.stateStore.log(LogLevel.INFO, SyncPhase.DOWNLOADING_ASSETS,
            "Downloads complete: $success success, $failed failed out of $total",
            mapOf("success" to success, "failed" to failed, "total" to total))
        return results
    }
}
