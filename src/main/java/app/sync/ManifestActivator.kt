/*
 * Stages, activates and restores the player manifest, keeping a database copy and an in-memory
 * flow in step. A manifest is first written to the staging table as STAGING and can then be marked
 * READY. On activation it is saved as the cached manifest, recorded with the version manager,
 * published to the flow and removed from staging. restoreState reloads the cached manifest into
 * the flow and uses the staging row's state to decide whether to discard that row or finish its
 * activation. Phase changes and log entries all go through the shared sync state store.
 */
package app.sync

import app.mellatia.native_player.data.local.CachedManifestEntity
import app.mellatia.native_player.data.local.ManifestDao
import app.mellatia.native_player.data.local.StagedManifestDao
import app.mellatia.native_player.data.local.StagedManifestEntity
import app.mellatia.native_player.data.model.PlayerManifest
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ManifestActivator(
    private val manifestDao: ManifestDao,
    private val stagedManifestDao: StagedManifestDao,
    private val versionManager: ConfigVersionManager,
    private val gson: Gson,
    private val stateStore: SyncStateStore
) {
    /**
     * Single backing flow; activeManifest and activeManifestFlow are two read-only views of it,
     * null until a manifest is activated or restored.
     */
    private val _activeManifest = MutableStateFlow<PlayerManifest?>(null)
    val activeManifest: StateFlow<PlayerManifest?> = _activeManifest
    val activeManifestFlow: StateFlow<PlayerManifest?> = _activeManifest

    suspend fun stage(manifest: PlayerManifest) {
        stateStore.setPhase(SyncPhase.ACTIVATING)

        // The whole manifest is serialised to JSON so restoreState can rebuild it later; progress
        // starts at 0 and markReady raises it to 1.
        val staged = StagedManifestEntity(
            json = gson.toJson(manifest),
            version = manifest.version,
            state = "STAGING",
            progress = 0.0f
        )

        stagedManifestDao.upsert(staged)
        versionManager.stageVersion(manifest.version)

        stateStore.log(LogLevel.INFO, SyncPhase.ACTIVATING,
            "Staging begun for v${manifest.version}", null)
    }

    suspend fun markReady() {
        // Changes only the state and progress of the staging row, not its JSON, so an interrupted
        // run later finds READY and restoreState re-activates the staged manifest.
        stagedManifestDao.updateState("READY", 1.0f)
        stateStore.log(LogLevel.INFO, SyncPhase.ACTIVATING, "Staging marked READY", null)
    }

    suspend fun activate(manifest: PlayerManifest): Boolean {
        return try {
            stateStore.setPhase(SyncPhase.ACTIVATING)
            stateStore.log(LogLevel.INFO, SyncPhase.ACTIVATING, "Activating v${manifest.version}", null)

            // Computed before the flow is overwritten, because the comparison needs the previously
            // published manifest.
            val playlistChanged = hasPlaylistChanged(_activeManifest.value, manifest)

            // The database copy is written before the version manager is told and before the flow
            // changes, so an exception in either step leaves the flow on the old manifest.
            manifestDao.upsert(
                CachedManifestEntity(
                    json = gson.toJson(manifest),
                    version = manifest.version
                )
            )

            versionManager.activate(manifest.version)

            // Published whether or not the playlist changed, so collectors get the new version and
            // settings; the engine itself skips reloading a playlist whose items are unchanged.
            _activeManifest.value = manifest
            if (playlistChanged) {
                stateStore.log(LogLevel.INFO, SyncPhase.ACTIVATING, 
                    "✅ Config activated with playlist reload: v${manifest.version}", null)
            } else {
                stateStore.log(LogLevel.INFO, SyncPhase.ACTIVATING, 
                    "✅ Config activated (config-only, no playlist reload): v${manifest.version}", null)
            }

            // Staging is cleared only after every earlier step succeeded; on an exception the row
            // stays, so restoreState can find it on a later run.
            stagedManifestDao.clear()

            true
        } catch (e: Exception) {
            stateStore.log(LogLevel.FATAL, SyncPhase.ACTIVATING,
                "Activation FAILED: ${e.message}", null)
            false
        }
    }

    /**
     * Compares items pairwise by asset id, URL, duration and position. For example, old [a, b]
     * against new [a, b2], where b2 differs from b only in its URL, gives true. Two manifests
     * without a playlist both count as empty and give false. A missing previous manifest always
     * counts as a change.
     */
    private fun hasPlaylistChanged(oldConfig: PlayerManifest?, newConfig: PlayerManifest): Boolean {
        if (oldConfig == null) return true

        val oldItems = oldConfig.playlist?.items ?: emptyList()
        val newItems = newConfig.playlist?.items ?: emptyList()

        // Sizes are checked first because zip stops at the shorter list and would miss appended or
        // removed items.
        if (oldItems.size != newItems.size) return true

        oldItems.zip(newItems).forEach { (old, new) ->
            if (old.assetId != new.assetId ||
                old.url != new.url ||
                old.durationMs != new.durationMs ||
                old.position != new.position) {
                return true
            }
        }

        return false
    }

    // Restores the active manifest and resolves any staging left over from an interrupted run
    suspend fun restoreState() {
        manifestDao.getCurrent()?.let {
            try {
                // Malformed cached JSON is only logged, and the flow keeps its previous value.
                _activeManifest.value = gson.fromJson(it.json, PlayerManifest::class.java)
                android.util.Log.i("AtomicActivation", "Restored active manifest v${it.version}")
            } catch (e: Exception) {
                android.util.Log.e("AtomicActivation", "Failed to restore manifest", e)
            }
        }

        // STAGING means staging began but never reached READY, so the partial row is dropped.
        // READY is completed by calling activate, whose result is not checked here. FAILED is
        // cleared without a log entry, and any other state leaves the row untouched.
        stagedManifestDao.getStaging()?.let { staged ->
            when (staged.state) {
                "STAGING" -> {
                    stateStore.log(LogLevel.WARN, SyncPhase.IDLE,
                        "Found interrupted staging, cleaning up", null)
                    stagedManifestDao.clear()
                }
                "READY" -> {
                    stateStore.log(LogLevel.WARN, SyncPhase.ACTIVATING,
                        "Found ready staged config from interrupted activation, attempting activation", null)
                    val manifest = gson.fromJson(staged.json, PlayerManifest::class.java)
                    activate(manifest)
                }
                "FAILED" -> {
                    stagedManifestDao.clear()
                }
            }
        }
    }
}
