package app.sync

import app.mellatia.native_player.data.model.PlayerManifest
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

// ═══════════════════════════════════════════════════════════════
//  VERIFY ALL ASSETS — re-download anything that fails verification
// ═══════════════════════════════════════════════════════════════

@Throws(IntegrityException::class)
internal suspend fun redownloadVerifier(
    manifest: PlayerManifest,
    orchestrator: SyncOrchestrator,
) {
    // Covers every asset in the manifest, not only new ones.
    val assets = orchestrator.manifestFetcher.toAssetDescriptors(manifest)

    // Phase A: Initial verification
    val summary = verifyAssets(orchestrator.assetStore, assets)

    // Phase B: Re-download invalid + missing assets
    val needsDownload = summary.invalid.map { it.assetId } + summary.missing.map { it.assetId }
    // When the first pass finds nothing, no download or second pass runs.
    if (needsDownload.isNotEmpty()) {
        // Trigger download for each failed asset
        val failedAssets = assets.filter { it.assetId in needsDownload }
        // Downloads run one after another, and any exception from ensureAsset ends the whole
        // routine.
        for (asset in failedAssets) {
            // The row goes first, or ensureAsset would trust its stored checksum and keep a bad file.
            orchestrator.downloadManager.assetDao.getByAssetId(asset.assetId)?.let { orchestrator.downloadManager.assetDao.delete(it) }
            orchestrator.downloadManager.ensureAsset(asset)
        }

        // Re-verify after re-download
        val recheck = verifyAssets(orchestrator.assetStore, assets)
        val stillFailed = recheck.missing.size + recheck.invalid.size
        if (stillFailed > 0) {
            throw IntegrityException("${stillFailed} assets failed verification after re-download", true)
        }
    }
}

/** Verifies all assets on the IO dispatcher, at most three at a time, and logs the outcome. */
private suspend fun verifyAssets(
    assetStore: AssetStore,
    assets: List<AssetRequirement>,
): VerificationSummary = withContext(Dispatchers.IO) {
    // At most three verifyAsset calls run at once.
    val semaphore = Semaphore(3)
    // Concurrent coroutines on the IO dispatcher append here.
    val results = CopyOnWriteArrayList<Any>()
    var valid = 0
    var checked = 0
    coroutineScope {
        assets.map { asset ->
            async {
                semaphore.withPermit {
                    checked++
                    when (val failure = assetStore.verifyAsset(asset)) {
                        null -> valid++
                        else -> results.add(failure)
                    }
                }
            }
        }.awaitAll()
    }
    // Failures of any other type land in neither list, so valid + missing + invalid can fall short
    // of totalAssets.
    val missing = results.filterIsInstance<MissingAsset>()
    val invalid = results.filterIsInstance<InvalidAsset>()
    val summary = VerificationSummary(
        assets.size,
        valid,
        ArrayList(invalid),
        ArrayList(missing),
    )
    assetStore.stateStore.log(
        LogLevel.INFO, SyncPhase.VERIFYING_ASSETS,
        "Verification: ${valid}/${assets.size} valid, ${invalid.size + missing.size} failed"
    )
    summary
}
