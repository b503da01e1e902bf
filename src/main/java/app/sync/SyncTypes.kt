package app.sync

/** Stage of the sync engine, published in SyncSnapshot.phase and stamped on each log entry. */
enum class SyncPhase { IDLE, FETCHING_CONFIG, FETCHING_POLICIES, FETCHING_MANIFEST, DOWNLOADING_ASSETS, VERIFYING_ASSETS, ACTIVATING, ROLLING_BACK, ERROR }
