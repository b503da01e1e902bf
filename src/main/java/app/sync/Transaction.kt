package app.sync

/**
 * A single sync transaction whose phases are journaled and timed until it is
 * committed, failed or rolled back.
 *
 * Phases of one transaction run one after another, so no locking is done here.
 */
class Transaction(
    val id: String,
    val version: String,
    private val journal: SyncJournal,
    private val stateStore: SyncStateStore,
) {
    private var state: SyncCursor = SyncCursor.CREATED
    private val phaseTimings = linkedMapOf<SyncCursor, Long>()
    private val startTime = System.currentTimeMillis()

    /**
     * Execute a sync phase with automatic journal tracking.
     *
     * The time spent in each phase is recorded and reported on commit.
     */
    suspend fun <T> runPhase(
        cursor: SyncCursor,
        metadata: Map<String, String?> = emptyMap(),
        block: suspend () -> T,
    ): T {
        // FAILED, COMMITTED and ROLLED_BACK are terminal; a phase that only threw leaves state
        // unchanged, so more phases may still run.
        check(state != SyncCursor.COMMITTED && state != SyncCursor.ROLLED_BACK && state != SyncCursor.FAILED) {
            "Transaction $id is no longer active (state=$state)"
        }

        val phaseStart = System.currentTimeMillis()
        stateStore.log(
            LogLevel.DEBUG,
            SyncPhase.IDLE,
            "TXN $id: entering phase $cursor",
            mapOf("txn_id" to id),
        )

        return try {
            val result = block()
            // State and journal move to this cursor only after the block returns, so a crash inside
            // the block leaves the last finished phase, which recovery rolls back.
            state = cursor
            journal.updatePhase(cursor, metadata)
            val elapsed = System.currentTimeMillis() - phaseStart
            // A phase run twice keeps its first position in the map but only its latest time.
            phaseTimings[cursor] = elapsed
            stateStore.log(
                LogLevel.DEBUG,
                SyncPhase.IDLE,
                "TXN $id: phase $cursor completed (${phaseTimings[cursor]}ms)",
                null,
            )
            result
        } catch (e: Exception) {
            stateStore.log(
                LogLevel.ERROR,
                SyncPhase.ERROR,
                "TXN $id: phase $cursor failed: ${e.message}",
                null,
            )
            // Failed phases get no timing; the caller decides whether to call fail or rollback.
            throw e
        }
    }

    suspend fun commit() {
        state = SyncCursor.COMMITTED
        journal.commitTxn()
        // Counted from construction, so gaps between phases count: started at 1000, committed at
        // 4500 gives 3500ms.
        val duration = System.currentTimeMillis() - startTime
        stateStore.log(
            LogLevel.INFO, SyncPhase.IDLE,
            "TXN $id: COMMITTED v$version (${duration}ms)",
            mapOf(
                "txn_id" to id,
                "duration_ms" to duration,
                "phases" to phaseTimings.entries.joinToString(", ") { "${it.key}=${it.value}ms" },
            ),
        )
    }

    suspend fun fail(reason: String) {
        state = SyncCursor.FAILED
        journal.failTxn(reason)
        stateStore.log(LogLevel.ERROR, SyncPhase.ERROR, "TXN $id: FAILED \u2014 $reason", null)
    }

    suspend fun rollback(reason: String) {
        state = SyncCursor.ROLLED_BACK
        journal.rollbackTxn(reason)
        stateStore.log(LogLevel.WARN, SyncPhase.ROLLING_BACK, "TXN $id: ROLLED BACK \u2014 $reason", null)
    }
}
