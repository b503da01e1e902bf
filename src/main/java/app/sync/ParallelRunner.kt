/*
 * Fetches every asset requirement concurrently under the shared semaphore's limit and returns the
 * results in input order. Each finished fetch updates the caller's results list, counter and
 * progress state under one lock.
 */
package app.sync

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

class ParallelRunner(
    private val items: List<AssetRequirement>,
    private val semaphore: Semaphore,
    private val downloader: MediaDownloader,
    private val results: MutableList<CacheResult>,
    private val completed: Ref.IntRef,
    private val total: Int
) {
    suspend fun runAll(): List<CacheResult> = coroutineScope {
        items.map { item ->
            async {
                // The semaphore bounds how many assets are fetched at once.
                semaphore.acquire()
                try {
                    val result = downloader.ensureAsset(item)
                    // The lock keeps the append, the count and the published ratio in step across
                    // coroutines; for example, 3 of 4 done gives 0.75.
                    synchronized(results) {
                        results.add(result)
                        completed.element++
                        val progress =
                            if (total > 0) completed.element.toFloat() / total else 0f
                        val stateFlow = downloader.stateStore.stateFlow
                        stateFlow.value = stateFlow.value.copy(
                            downloadProgress = progress,
                            totalAssets = total,
                            downloadedAssets = completed.element
                        )
                    }
                    result
                } finally {
                    // Releasing in finally frees the permit even when a fetch throws, and that
                    // exception then cancels the other fetches in this scope.
                    semaphore.release()
                }
            }
        }.awaitAll()
    }
}
