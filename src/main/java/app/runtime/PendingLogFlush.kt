/*
 * Fetches up to 200 pending log entries from the telemetry DAO on each call.
 */
package app.runtime

internal class PendingLogFlush(private val repository: Telemetry) {
    suspend operator fun invoke() =
        repository.logDao.getPending(BATCH_SIZE)

    companion object {
        private const val BATCH_SIZE = 200
    }
}
