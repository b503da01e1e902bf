package app.runtime

/**
 * Pending pop fetcher.
 * Returns up to 100 pending entries from the pending pop DAO.
 */
class PendingPopFetcher(
    private val repository: Telemetry,
) {
    /**
     * Get pending entries from the pending pop DAO.
     * @return up to 100 pending entries
     */
    suspend fun fetch() = repository.popDao.getPending(100)
}
