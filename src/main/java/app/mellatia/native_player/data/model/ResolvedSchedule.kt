/*
 * Immutable pick of a playlist by a schedule, with its priority and title.
 */
package app.mellatia.native_player.data.model

data class ResolvedSchedule(
    val playlistId: String,
    val scheduleId: String,
    val priority: Int,
    val title: String
)
