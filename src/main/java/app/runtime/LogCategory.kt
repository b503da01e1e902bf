package app.runtime

/** Area a LogManager entry belongs to; persisted lowercase and used in the logcat tag. */
enum class LogCategory { OTA, CRASH, LIFECYCLE }
