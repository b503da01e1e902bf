/*
 * Turns a snapshot of active incidents and recent recovery attempts into a DeviceHealthScore.
 * Incidents are grouped by their sentinel string, and computeSubScore gives each group a 0–100
 * sub-score. The sub-scores are blended with the companion weights, a recovery penalty is
 * subtracted, and the result is clamped to 0..100. The class holds no state, so compute can be
 * called with any snapshot.
 */
package app.mellatia.native_player.watchdog

class HealthScorer {

    fun compute(
        activeIncidents: List<Incident>,
        recentRecoveries: List<RecoveryAttempt>,
        evaluatedAt: Long
    ): DeviceHealthScore {
        // Grouping matches exact sentinel names. An incident with any other sentinel value joins
        // no sub-score, but it still counts toward activeIncidents, lastIncidentAt and the
        // attention flag.
        val appIncidents      = activeIncidents.filter { it.sentinel == "AppSentinel" }
        val playbackIncidents = activeIncidents.filter { it.sentinel == "PlaybackSentinel" }
        val renderIncidents   = activeIncidents.filter { it.sentinel == "RenderSentinel" }
        val syncIncidents     = activeIncidents.filter { it.sentinel == "SyncSentinel" }
        val networkIncidents  = activeIncidents.filter { it.sentinel == "NetworkSentinel" }
        val deviceIncidents   = activeIncidents.filter { it.sentinel == "DeviceHealthSentinel" }

        val appScore      = computeSubScore(appIncidents)
        val playbackScore = computeSubScore(playbackIncidents)
        val renderScore   = computeSubScore(renderIncidents)
        val syncScore     = computeSubScore(syncIncidents)
        val networkScore  = computeSubScore(networkIncidents)
        val deviceScore   = computeSubScore(deviceIncidents)

        // Each recovery costs two points, capped at 20: three recoveries cost 6, and ten or more
        // cost 20.
        val recoveryPenalty = (recentRecoveries.size * 2).coerceAtMost(20)
        // The weights sum to 1.0, so six perfect sub-scores give about 100, and toInt truncates
        // the result. For example, playback at 60 with the rest at 100 gives about 75 + 15 = 90,
        // and two recoveries take off 4 more.
        val totalScore = (
            appScore.toFloat() * WEIGHT_APP +
            playbackScore.toFloat() * WEIGHT_PLAYBACK +
            renderScore.toFloat() * WEIGHT_RENDER +
            syncScore.toFloat() * WEIGHT_SYNC +
            networkScore.toFloat() * WEIGHT_NETWORK +
            deviceScore.toFloat() * WEIGHT_HARDWARE
        ).toInt() - recoveryPenalty

        val normalizedScore = totalScore.coerceIn(0, 100)
        val lastIncidentAt = activeIncidents
            .maxByOrNull { it.timestamp }
            ?.timestamp

        val needsAttention = normalizedScore < 50 ||
            activeIncidents.any { it.severity >= IncidentSeverity.CRITICAL }

        return DeviceHealthScore(
            overall             = normalizedScore,
            appHealth           = appScore,
            playbackHealth      = playbackScore,
            renderHealth        = renderScore,
            syncHealth          = syncScore,
            networkHealth       = networkScore,
            hardwareHealth      = deviceScore,
            activeIncidents     = activeIncidents.size,
            recentRecoveries    = recentRecoveries.size,
            timestamp           = evaluatedAt,
            lastIncidentAt      = lastIncidentAt,
            isDegraded          = needsAttention
        )
    }

    private fun computeSubScore(incidents: List<Incident>): Int {
        // With no incidents the sub-score is a full 100. Otherwise each incident's severity weight
        // is subtracted, and the result is clamped, so many incidents floor it at 0.
        if (incidents.isEmpty()) return 100
        val totalPenalty = incidents.sumOf { it.severity.weight }
        return (100 - totalPenalty).coerceIn(0, 100)
    }

    companion object {
        private const val WEIGHT_APP      = 0.20f
        private const val WEIGHT_PLAYBACK = 0.25f
        private const val WEIGHT_RENDER   = 0.15f
        private const val WEIGHT_SYNC     = 0.15f
        private const val WEIGHT_NETWORK  = 0.10f
        private const val WEIGHT_HARDWARE = 0.15f
    }
}
