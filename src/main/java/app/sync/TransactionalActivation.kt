package app.sync

import app.mellatia.native_player.data.model.PlayerManifest

// ═══════════════════════════════════════════════════════════════
//  TRANSACTIONAL ACTIVATION — Commit all-or-nothing
// ═══════════════════════════════════════════════════════════════

@Throws(IntegrityException::class)
internal suspend fun transactionalActivation(
    manifest: PlayerManifest,
    orchestrator: SyncOrchestrator,
) {
    // Mark activation as ready
    orchestrator.activationManager.markReady()

    // Signal that we've started activating
    orchestrator.stateStore.markStarted()

    // Perform the atomic activation (all or nothing)
    val success = orchestrator.activationManager.activate(manifest)

    // On failure the manifest is not cached, so the fetcher keeps the previous version.
    // Non-retryable.
    if (!success) {
        orchestrator.stateStore.setActivationResult("failed_transactional:v${manifest.version}")
        throw IntegrityException("Atomic activation commit failed", false)
    }

    // Success is recorded before caching. cacheManifest swallows its own errors, so a failed write
    // leaves the activation standing.
    orchestrator.stateStore.setActivationResult("success_transactional:v${manifest.version}")
    orchestrator.stateStore.log(
        LogLevel.INFO, SyncPhase.ACTIVATING,
        "CONFIG_ACTIVATED", mapOf("version" to manifest.version, "mode" to "transactional")
    )

    // Persist the activated manifest
    orchestrator.manifestFetcher.cacheManifest(manifest)
}
