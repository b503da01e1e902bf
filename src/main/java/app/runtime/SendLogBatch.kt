package app.runtime

import app.supabase.ReportPopRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendLogBatch(
    private val repository: Telemetry,
    private val supabaseUrl: String,
    private val logs: List<TelemetryLog>,
) {
    /**
     * Sends the whole list in one request on IO, with no splitting or retry here.
     */
    suspend operator fun invoke() =
        withContext(Dispatchers.IO) {
            repository.api.reportPop(
                supabaseUrl = supabaseUrl,
                request = ReportPopRequest(logs = logs),
            )
        }
}
