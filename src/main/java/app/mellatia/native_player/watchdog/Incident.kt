/*
 * Records one problem reported by a sentinel. The id is the first 8 characters of a random UUID,
 * and the timestamp defaults to wall-clock time at construction.
 */
package app.mellatia.native_player.watchdog

import java.util.UUID

data class Incident(
    val id: String = UUID.randomUUID().toString().take(8),
    val type: IncidentType,
    val severity: IncidentSeverity,
    val message: String,
    val details: Map<String, Any?> = emptyMap(),
    val timestamp: Long = System.currentTimeMillis(),
    val sentinel: String,
    val recoveryAction: RecoveryAction? = null,
    val resolved: Boolean = false,
    val resolvedAt: Long? = null
)
