/*
 * Removes a fixed list of pending pop records through the given database's popDao in one call.
 */
package app.runtime

import app.mellatia.native_player.data.local.PendingPopEntity

/**
 * Deletes the given pending pop records.
 */
class PendingPopDeleter(
    private val database: Telemetry,
    private val pendingPops: List<PendingPopEntity>,
) {
    suspend fun deletePendingPops() {
        database.popDao.delete(pendingPops)
    }
}
