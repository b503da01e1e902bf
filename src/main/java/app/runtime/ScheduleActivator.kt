/*
 * Records that a schedule became active as an info telemetry entry carrying the schedule and
 * playlist ids. scheduleActivation builds one activator per entry and runs it once.
 */
package app.runtime

import android.util.Log
import app.mellatia.native_player.data.model.ScheduleEntry

/**
 * Schedule Activator — logs the schedule activation to telemetry.
 */
class ScheduleActivator(
    private val scheduler: LocalScheduler,
    private val entry: ScheduleEntry,
) {
    suspend fun activate() {

        // A telemetry failure is logged and swallowed, so activation does not throw an ordinary
        // exception to its caller.
        try {

            scheduler.telemetry.writeLog(

                level = "info",
                message = "Schedule activated: ${entry.title}",
                "SCHEDULE_ACTIVE",
                mapOf(
                    "schedule_id" to entry.id,
                    "playlist_id" to entry.playlistId,
                ),
            )
        } catch (ex: Exception) {

            Log.e("LocalScheduler", "Telemetry log failed: ${ex.message}")
        }
    }
}

/** Logs that [entry] became the active schedule. */
internal suspend fun scheduleActivation(scheduler: LocalScheduler, entry: ScheduleEntry) =
    ScheduleActivator(scheduler, entry).activate()
