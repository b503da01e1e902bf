package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// ═══════════════════════════════════════════════════════════════
//  POLL LOOP — sync loop with backoff
// ═══════════════════════════════════════════════════════════════

/**
 * Long-running coroutine that periodically runs sync cycles.
 * Backs off while offline (3× base interval) or after repeated failures
 * (2× after more than 3, 4× after more than 5 consecutive failures).
 * Stops when the scope's context is canceled.
 */
suspend fun manifestPollLoop(
    scope: CoroutineScope,
    orchestrator: SyncOrchestrator,
    intervalMs: Long,
) {
    if (!scope.isActive) return
    // The first cycle runs at once, with no initial delay.
    orchestrator.runSyncCycle()
    while (true) {
        // State is re-read each iteration, so the backoff follows the latest result.
        val state = orchestrator.stateStore.state.value
        // Stretch the interval while offline or after repeated failures
        val backoffInterval = when {
            !state.isOnline -> intervalMs * 3
            state.consecutiveFailures > 5 -> intervalMs * 4
            state.consecutiveFailures > 3 -> intervalMs * 2
            else -> intervalMs
        }
        delay(backoffInterval)
        // Checks the given scope, which may differ from the coroutine running this loop.
        if (!scope.isActive) break
        orchestrator.runSyncCycle()
    }
}
