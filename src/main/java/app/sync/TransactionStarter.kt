/*
 * Opens a transaction by journaling its begin and publishing its 8-character random id to sync
 * state, then returns a Transaction sharing the same journal and store.
 */
package app.sync

import java.util.UUID

class TransactionStarter(
    private val journal: SyncJournal,
    private val stateStore: SyncStateStore,
) {
    suspend fun begin(version: String): Transaction {
        val txnId = UUID.randomUUID().toString().take(8)
        journal.beginTxn(txnId, version)
        stateStore.updateState { it.copy(transactionId = txnId) }
        return Transaction(txnId, version, journal, stateStore)
    }
}
