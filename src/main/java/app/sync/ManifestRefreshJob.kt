package app.sync

import app.mellatia.native_player.data.model.PlayerManifest

/**
 * Stages a manifest through the orchestrator's activation manager.
 */
class ManifestRefreshJob(
    private val orchestrator: SyncOrchestrator,
    private val manifest: PlayerManifest,
) {
    suspend fun execute() {
        // Only stages the manifest; this job does not activate it.
        orchestrator.activationManager.stage(manifest)
    }
}
