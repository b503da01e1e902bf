/*
 * Records one sync transaction at a time as string key-value rows through ScreenConfigDao, so an
 * interrupted sync can be found after a restart. beginTxn writes the id, CREATED state, version,
 * start time and empty phase data; updatePhase then overwrites the state and optionally the phase
 * data. commitTxn, failTxn or rollbackTxn set a terminal state, and only commit and rollback also
 * append a history entry. recoverTxn reads the same keys back and returns a record only while the
 * state is not terminal.
 */
package app.sync

import android.util.Log

import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.local.ScreenConfigEntity

import com.google.gson.Gson

class SyncJournal(private val screenConfigDao: ScreenConfigDao, private val gson: Gson, private val stateStore: SyncStateStore) {

    /**
     * Overwrites any earlier transaction's keys without checking its state; resetting phase data
     * to "{}" keeps stale data from an earlier transaction out of recovery. The history key is
     * left untouched.
     */
    suspend fun beginTxn(txnId: String, version: String) {
        val now = System.currentTimeMillis()
        screenConfigDao.set(ScreenConfigEntity("journal_txn_id", txnId))
        screenConfigDao.set(ScreenConfigEntity("journal_txn_state", "CREATED"))
        screenConfigDao.set(ScreenConfigEntity("journal_txn_version", version))
        screenConfigDao.set(ScreenConfigEntity("journal_txn_started_at", now.toString()))
        screenConfigDao.set(ScreenConfigEntity("journal_txn_phase_data", "{}"))
        stateStore.log(LogLevel.INFO, SyncPhase.IDLE, "Journal: BEGIN TXN $txnId for v$version")
    }

    suspend fun updatePhase(phase: SyncCursor, data: Map<String, Any?>) {
        screenConfigDao.set(ScreenConfigEntity("journal_txn_state", phase.name))
        // An empty map keeps the previous phase data instead of clearing it.
        if (data.isNotEmpty()) {
            screenConfigDao.set(ScreenConfigEntity("journal_txn_phase_data", gson.toJson(data)))
        }
        stateStore.log(LogLevel.DEBUG, SyncPhase.IDLE, "Journal: PHASE → $phase")
    }

    suspend fun commitTxn() {
        // Without a begun transaction nothing is written, logged or added to history.
        val txnId = screenConfigDao.get("journal_txn_id") ?: return
        val version = screenConfigDao.get("journal_txn_version")
        // A missing or unparsable start time becomes 0, so the duration then equals completedAt
        // itself, the full epoch milliseconds.
        val startedAt = screenConfigDao.get("journal_txn_started_at")?.toLongOrNull() ?: 0L
        val completedAt = System.currentTimeMillis()
        screenConfigDao.set(ScreenConfigEntity("journal_txn_state", "COMMITTED"))
        screenConfigDao.set(ScreenConfigEntity("journal_txn_phase_data", "{}"))
        appendHistory(JournalHistoryEntry(txnId, version, "COMMITTED", startedAt, completedAt, completedAt - startedAt))
        stateStore.log(LogLevel.INFO, SyncPhase.IDLE, "Journal: COMMIT TXN $txnId (${completedAt - startedAt}ms)")
    }

    suspend fun failTxn(reason: String) {
        val txnId = screenConfigDao.get("journal_txn_id") ?: return
        // Phase data is kept and no history entry is added, yet recoverTxn still returns null
        // because FAILED counts as terminal there.
        screenConfigDao.set(ScreenConfigEntity("journal_txn_state", "FAILED"))
        stateStore.log(LogLevel.ERROR, SyncPhase.ERROR, "Journal: FAIL TXN $txnId — $reason")
    }

    suspend fun rollbackTxn(reason: String) {
        val txnId = screenConfigDao.get("journal_txn_id") ?: return
        val version = screenConfigDao.get("journal_txn_version")
        val startedAt = screenConfigDao.get("journal_txn_started_at")?.toLongOrNull() ?: 0L
        val completedAt = System.currentTimeMillis()
        screenConfigDao.set(ScreenConfigEntity("journal_txn_state", "ROLLED_BACK"))
        screenConfigDao.set(ScreenConfigEntity("journal_txn_phase_data", "{}"))
        appendHistory(JournalHistoryEntry(txnId, version, "ROLLED_BACK", startedAt, completedAt, completedAt - startedAt))
        stateStore.log(LogLevel.WARN, SyncPhase.ROLLING_BACK, "Journal: ROLLBACK TXN $txnId — $reason")
    }

    // Returns the stored transaction only if it never reached a terminal state.
    suspend fun recoverTxn(): JournalRecord? {
        val txnId = screenConfigDao.get("journal_txn_id") ?: return null
        val phaseStr = screenConfigDao.get("journal_txn_state") ?: return null
        // A stored state that is not a SyncCursor name, including one that valueOf rejects, makes
        // recovery return null instead of throwing.
        val phase = try { SyncCursor.valueOf(phaseStr) } catch (_: Exception) { return null }
        if (phase == SyncCursor.COMMITTED || phase == SyncCursor.ROLLED_BACK || phase == SyncCursor.FAILED) return null

        val version = screenConfigDao.get("journal_txn_version")
        val startedAt = screenConfigDao.get("journal_txn_started_at")?.toLongOrNull() ?: 0L
        val phaseDataStr = screenConfigDao.get("journal_txn_phase_data")
        // Gson reads a JSON object into a map whose numbers come back as Double; malformed or
        // non-object data becomes an empty map.
        val phaseData = if (phaseDataStr != null) {
            try {
                @Suppress("UNCHECKED_CAST")
                gson.fromJson(phaseDataStr, Map::class.java) as? Map<String, Any?> ?: emptyMap()
            } catch (_: Exception) { emptyMap() }
        } else emptyMap()

        val record = JournalRecord(txnId, phase, version, startedAt, phaseData)
        stateStore.log(LogLevel.WARN, SyncPhase.IDLE, "Recovered interrupted transaction: $txnId (state=$phase, version=$version)",
            metadata = mapOf("txn_id" to txnId, "state" to phaseStr))
        return record
    }

    suspend fun appendHistory(entry: JournalHistoryEntry) {
        try {
            val existing = screenConfigDao.get("journal_txn_history") ?: "[]"
            val history = try {
                // Corrupt history text is replaced by a fresh list, so older entries are lost on
                // the next write.
                gson.fromJson(existing, Array<JournalHistoryEntry>::class.java)?.toMutableList() ?: mutableListOf()
            } catch (_: Exception) { mutableListOf() }
            history.add(entry)
            // Keep only the 20 most recent entries
            while (history.size > 20) history.removeAt(0)
            screenConfigDao.set(ScreenConfigEntity("journal_txn_history", gson.toJson(history)))
        } catch (e: Exception) {
            Log.e("SyncJournal", "Failed to append history", e)
        }
    }
}
