/*
 * Rolls sync configuration back or discards staged data, reporting each step through the state
 * store and telemetry. rollback clears staged manifest rows, asks the version manager to roll
 * back, then parses the cached current manifest JSON with Gson and returns it. On any exception it
 * sets phase ERROR and returns the activator's live manifest instead. clearStaging empties staging
 * without changing the phase.
 */
package app.sync

import app.mellatia.native_player.data.local.ManifestDao
import app.mellatia.native_player.data.local.StagedManifestDao
import app.mellatia.native_player.data.model.PlayerManifest
import com.google.gson.Gson
import app.runtime.Telemetry

class ConfigRollbackManager(
    val stagedManifestDao: StagedManifestDao,
    val manifestDao: ManifestDao,
    val versionManager: ConfigVersionManager,
    val activationManager: ManifestActivator,
    val telemetry: Telemetry,
    val gson: Gson,
    val stateStore: SyncStateStore
) {
    /**
     * Phase moves to ROLLING_BACK, then IDLE on success or ERROR on failure.
     */
    suspend fun rollback(reason: String): PlayerManifest? {
        stateStore.setPhase(SyncPhase.ROLLING_BACK)
        stateStore.log(LogLevel.WARN, SyncPhase.ROLLING_BACK, "Rollback triggered: $reason", null)
        try {
            stagedManifestDao.clear() // Clear staging area
            val restoredVersion = versionManager.rollback()

            // Reload the manifest that is currently cached
            val currentCache = manifestDao.getCurrent()
            // With no cached row this returns null rather than throwing, so a successful rollback
            // can still yield null.
            val manifest = if (currentCache != null) {
                gson.fromJson(currentCache.json, PlayerManifest::class.java)
            } else {
                null
            }

            // A null restored version is sent as "none" in the metadata map.
            telemetry.writeLog(
                "warn",
                "Config rollback: $reason (restored: $restoredVersion)",
                "SYNC_ROLLBACK",
                mapOf(
                    "reason" to reason,
                    "restored_version" to (restoredVersion ?: "none")
                )
            )

            stateStore.log(LogLevel.INFO, SyncPhase.ROLLING_BACK, "Rollback complete, restored v$restoredVersion", null)
            stateStore.setPhase(SyncPhase.IDLE)
            return manifest
        } catch (e: Exception) {
            stateStore.log(LogLevel.FATAL, SyncPhase.ROLLING_BACK, "Rollback FAILED: ${e.message}", null)
            telemetry.writeLog("fatal", "Rollback failed: ${e.message}", "ROLLBACK_FAIL", null)
            stateStore.setPhase(SyncPhase.ERROR)
            // Falls back to whatever manifest the activator currently exposes.
            return activationManager.activeManifestFlow.value
        }
    }

    suspend fun clearStaging(reason: String) {
        // No exception handling here, so failures reach the caller.
        stagedManifestDao.clear()
        versionManager.clearStaged()
        stateStore.log(LogLevel.WARN, SyncPhase.IDLE, "Staging cleared: $reason", null)
    }
}
