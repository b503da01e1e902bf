package app.runtime

/**
 * Deletes the given pending pop records.
 */
class PendingPopDeleter(
    private val database: Telemetry,
    private val pendingPops: List<PendingPop>,
) {
    /**
     * The list is fixed at construction, so every call deletes the same records.
     */
    suspend fun deletePendingPops() {
        database.popDao.delete(pendingPops)
    }
}
