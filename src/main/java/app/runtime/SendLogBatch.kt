/*
 * Posts one list of log entries to the given Supabase URL through the telemetry api, running the
 * call on the IO dispatcher and returning its result.
 */
package app.runtime

import app.mellatia.native_player.data.model.LogEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendLogBatch(
    private val repository: Telemetry,
    private val supabaseUrl: String,
    private val logs: List<LogEntry>,
) {
    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            repository.api.sendLogBatch(supabaseUrl, logs)
        }
}
