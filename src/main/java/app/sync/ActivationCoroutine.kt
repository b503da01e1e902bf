/*
 * Runs one pass that drains the sync orchestrator's queue when invoked.
 */
package app.sync

class ActivationCoroutine(
    private val coordinator: SyncOrchestrator
) {
    suspend fun run() {
        coordinator.drainQueue()
    }
}
