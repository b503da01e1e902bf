package app.runtime

/** Severity of a LogManager entry; persisted lowercase, and picks the logcat priority. */
enum class LogLevel { DEBUG, INFO, WARN, ERROR, FATAL }
