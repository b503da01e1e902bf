/*
 * Checks that a required asset is cached and intact. It looks up the asset's DB entity, confirms
 * the local file exists, compares a SHA-256 hex digest when an expected checksum is given, and
 * marks the asset verified on success. Each outcome is appended to a shared results list and
 * tallied into shared success and failure counters, whose totals are pushed into the sync state.
 * verifyAsset runs one check with its own fresh permit, list and counters, so its counts cover
 * that asset alone.
 */
package app.sync

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

/**
 * Verifies a single cached asset while holding a [semaphore] permit.
 *
 * The outcome is added to [results]. [CopyOnWriteArrayList] only protects the
 * list itself, so the success and failure counters and the published state
 * are updated under synchronized(scope).
 */
internal class AssetVerifier(
    private val semaphore: Semaphore,
    private val owner: AssetStore,
    private val entry: AssetRequirement,
    private val results: CopyOnWriteArrayList<AssetValidation>,
    private val scope: CoroutineScope,
    private val successCount: Ref.IntRef,
    private val failureCount: Ref.IntRef,
) {

    /**
     * The permit is held across the lookup, hashing and counter update, so a semaphore shared by
     * several verifiers caps how many run at once.
     */
    suspend fun verify(): AssetValidation = semaphore.withPermit {
        val assetId = entry.assetId
        val expectedChecksum = entry.expectedChecksum
        val outcome = withContext(Dispatchers.IO) {
            val entity = owner.assetDao.getByAssetId(assetId)
            if (entity == null) {
                owner.stateStore.log(
                    LogLevel.WARN, SyncPhase.VERIFYING_ASSETS,
                    "Asset not in DB: $assetId", null,
                )
                // This returns only from the withContext block, so the outcome is still added to
                // results and counted as a failure.
                return@withContext MissingAsset(assetId)
            }
            val file = File(entity.localPath)
            if (!file.exists()) {
                owner.stateStore.log(
                    LogLevel.WARN, SyncPhase.VERIFYING_ASSETS,
                    "File missing: ${entity.localPath}", null,
                )
                return@withContext MissingAsset(assetId)
            }
            if (expectedChecksum != null) {
                val actual = withContext(Dispatchers.IO) {
                    // Each byte becomes two lowercase hex digits, which gives 64 characters for
                    // SHA-256, and the equality check below is case-sensitive.
                    MessageDigest.getInstance("SHA-256")
                        .digest(file.readBytes())
                        .joinToString("") { "%02x".format(it) }
                }
                if (actual != expectedChecksum) {
                    owner.stateStore.log(
                        LogLevel.ERROR, SyncPhase.VERIFYING_ASSETS,
                        "Checksum mismatch: $assetId", null,
                    )
                    return@withContext InvalidAsset(assetId, expectedChecksum, actual)
                }
                owner.assetDao.markVerified(assetId)
            } else {
                // Without an expected checksum the file is never read, so existence alone marks it
                // verified, and the early return skips the debug log.
                owner.assetDao.markVerified(assetId)
                return@withContext ValidAsset(assetId)
            }
            owner.stateStore.log(
                LogLevel.DEBUG, SyncPhase.VERIFYING_ASSETS,
                "Verified: $assetId", null,
            )
            ValidAsset(assetId)
        }
        results.add(outcome)
        // Incrementing and publishing under one lock keeps the state's counts equal to the
        // counters when verifiers sharing this scope finish together.
        synchronized(scope) {
            if (outcome is ValidAsset) successCount.element++ else failureCount.element++
            owner.stateStore.updateState {
                it.copy(
                    verifiedAssets = successCount.element,
                    failedAssets = failureCount.element,
                )
            }
        }
        outcome
    }
}

/** SHA-256 of a file as 64 lowercase hex digits, read on the IO dispatcher (FileChecksumJob). */
@Suppress("UNCHECKED_CAST")
suspend fun AssetStore.computeChecksum(file: File): String =
    withContext(Dispatchers.IO, FileChecksumJob(file, null) as suspend CoroutineScope.() -> String)

/** Verifies one cached asset through [AssetVerifier]; null when it is valid. */
suspend fun AssetStore.verifyAsset(entry: AssetRequirement): AssetValidation? = coroutineScope {
    AssetVerifier(Semaphore(1), this@verifyAsset, entry, CopyOnWriteArrayList(), this, Ref.IntRef(), Ref.IntRef())
        .verify().takeUnless { it is ValidAsset }
}
