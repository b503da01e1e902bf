/*
 * Schedule condition data: a ConditionType plus a key, operator and value, all three kept as
 * strings.
 */
package app.mellatia.native_player.data.model

data class ScheduleCondition(
    val type: ConditionType,
    val key: String,
    val operator: String,                                                 
    val value: String                                                  
)
