package app.runtime

/** State of the schedule engine as its health flow reports it. */
enum class HealthStatus { HEALTHY, DEGRADED, CRITICAL }

data class ScheduleHealth(
    val status: HealthStatus,
    val issues: List<String>,
)
