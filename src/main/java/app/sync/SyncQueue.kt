/*
 * Keeps pending sync tasks in a priority queue and the ids of claimed tasks in a set, both guarded
 * by one Mutex. pollReady moves the best due task into the in-flight set. The caller then clears
 * it with removeInFlight, or passes it to retry to requeue a delayed copy.
 */
package app.sync

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.PriorityQueue

class SyncQueue {

    private val mutex = Mutex()
    private val queue = PriorityQueue<SyncTask>(16, compareBy(SyncTask::priority).thenBy(SyncTask::scheduledAt))
    private val inFlight = mutableSetOf<String>()

    suspend fun enqueue(task: SyncTask): Boolean = mutex.withLock {
        // Only queued tasks are checked, so a task that matches one already in flight is still
        // accepted.
        if (queue.any { it.type == task.type && it.payload == task.payload }) {
            Log.d(TAG, "Duplicate task skipped: ${task.type}")
            return@withLock false
        }
        queue.add(task)
        Log.d(TAG, "Enqueued: ${task.type} (priority=${task.priority}, queue=${queue.size})")
        true
    }

    suspend fun pollReady(): SyncTask? = mutex.withLock {
        val now = System.currentTimeMillis()
        val ready = queue.filter { it.scheduledAt <= now && it.id !in inFlight }
        // A lower score wins, and each priority level step weighs the same as 1,000,000 ms of
        // scheduledAt.
        val chosen = ready.minByOrNull { it.priority.level * 1_000_000L + it.scheduledAt }
        chosen?.let { queue.remove(it); inFlight.add(it.id) }
        chosen
    }

    suspend fun removeInFlight(id: String) = mutex.withLock { inFlight.remove(id) }

    suspend fun retry(task: SyncTask): Boolean = mutex.withLock {
        inFlight.remove(task.id)
        if (task.retryCount >= task.maxRetries) {
            Log.w(TAG, "Max retries reached for ${task.type}, dropping")
            return@withLock false
        }
        // Example: a retryCount of 0 gives a 2,000 ms delay and 3 gives 16,000 ms. A count of 5 or
        // more gives 64,000 ms, which is capped at 60,000 ms.
        val delay = (2_000L * (1L shl task.retryCount.coerceAtMost(5))).coerceAtMost(60_000L)
        val retryTask = SyncTask.copy(task, task.retryCount + 1, System.currentTimeMillis() + delay)
        queue.add(retryTask)
        Log.d(TAG, "Retry ${retryTask.retryCount}/${retryTask.maxRetries} for ${task.type} in ${delay}ms")
        true
    }

    companion object { private const val TAG = "SyncQueue" }
}
