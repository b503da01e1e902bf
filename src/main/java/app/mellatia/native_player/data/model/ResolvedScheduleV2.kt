/*
 * Records which schedule rule selected a playlist; resolvedAt defaults to the construction time in
 * epoch milliseconds, and expiresAt defaults to null.
 */
package app.mellatia.native_player.data.model

data class ResolvedScheduleV2(
    val playlistId: String,
    val ruleId: String,
    val ruleName: String,
    val ruleType: ScheduleRuleType,
    val priority: Int,
    val nonInterruptible: Boolean = false,
    val resolvedAt: Long = System.currentTimeMillis(),
    val expiresAt: Long? = null                                         
)
