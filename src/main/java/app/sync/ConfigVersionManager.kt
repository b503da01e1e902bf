package app.sync

import android.util.Log
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.local.ScreenConfigEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Manages active, staged, and previous configuration versions.
 */
class ConfigVersionManager(
    private val screenConfigDao: ScreenConfigDao,
    private val gson: Gson,
    private val stateStore: SyncStateStore
) {
    var activeVersion: String? = null
    var stagedVersion: String? = null
    private var previousVersion: String? = null

    /** Load persisted versions from storage. */
    suspend fun initialize() {
        activeVersion = screenConfigDao.get("sync_active_version")
        // An empty string is how "none" is persisted, so it is read back as null too; rollback
        // then has nothing to return to.
        stagedVersion = screenConfigDao.get("sync_staged_version")?.ifEmpty { null }
        previousVersion = screenConfigDao.get("sync_previous_version")?.ifEmpty { null }
        activeVersion?.let { stateStore.setActiveVersion(it) }
        stagedVersion?.let { stateStore.setStagedVersion(it) }
        stateStore.log(
            level = LogLevel.INFO,
            phase = SyncPhase.IDLE,
            message = "VersionManager initialized: active=$activeVersion, staged=$stagedVersion, previous=$previousVersion"
        )
    }

    /** Stage a new version. Persisted. */
    suspend fun stageVersion(version: String) {
        stagedVersion = version
        screenConfigDao.set(ScreenConfigEntity("sync_staged_version", version))
        stateStore.setStagedVersion(version)
        stateStore.log(
            level = LogLevel.INFO,
            phase = SyncPhase.ACTIVATING,
            message = "Staging version: $version"
        )
    }

    /** Activate the given version. Pushes current active to previous. */
    suspend fun activate(version: String) {
        // Capture the old active version before overwriting it. Only this single step of history
        // is kept for rollback. Activating the active version again (fast-path, then the
        // transaction) keeps the previous one.
        if (version != activeVersion) previousVersion = activeVersion
        activeVersion = version
        // Activating consumes the staged version in memory, in storage and in the state store
        // alike.
        stagedVersion = null
        screenConfigDao.set(ScreenConfigEntity("sync_active_version", version))
        // No previous version is persisted as an empty string.
        screenConfigDao.set(ScreenConfigEntity("sync_previous_version", previousVersion ?: ""))
        screenConfigDao.set(ScreenConfigEntity("sync_staged_version", ""))
        appendVersionHistory(version)
        stateStore.setActiveVersion(version)
        stateStore.setStagedVersion(null)
        stateStore.log(
            level = LogLevel.INFO,
            phase = SyncPhase.ACTIVATING,
            message = "Activated version: $version (previous: $previousVersion)"
        )
    }

    /** Rollback to the previous version. Returns the version rolled back to, or null. */
    suspend fun rollback(): String? {
        val previous = previousVersion
        if (previous == null) {
            stateStore.log(
                level = LogLevel.WARN,
                phase = SyncPhase.ROLLING_BACK,
                message = "No previous version to rollback to"
            )
            // The failed version's stage is still cleared, or later cycles would skip it as staged.
            clearStaged()
            return null
        }
        activeVersion = previous
        stagedVersion = null
        // Cleared, so a second rollback without a new activation returns null. Only one level of
        // undo exists.
        previousVersion = null
        screenConfigDao.set(ScreenConfigEntity("sync_active_version", previous))
        screenConfigDao.set(ScreenConfigEntity("sync_staged_version", ""))
        screenConfigDao.set(ScreenConfigEntity("sync_previous_version", ""))
        activeVersion?.let { stateStore.setActiveVersion(it) }
        stateStore.setStagedVersion(null)
        stateStore.log(
            level = LogLevel.WARN,
            phase = SyncPhase.ROLLING_BACK,
            message = "Rolled back to: $previous"
        )
        return previous
    }

    /** Clear staged version. */
    suspend fun clearStaged() {
        stagedVersion = null
        screenConfigDao.set(ScreenConfigEntity("sync_staged_version", ""))
        stateStore.setStagedVersion(null)
    }

    suspend fun appendVersionHistory(version: String) {
        try {
            val historyJson = screenConfigDao.get("sync_version_history") ?: "[]"
            val listType = object : TypeToken<MutableList<String>>() {}.type
            // Gson returns null for empty JSON input, so fall back to an empty list.
            val list = gson.fromJson<MutableList<String>>(historyJson, listType) ?: mutableListOf()
            list.add(version)
            // Keeps the 10 most recent activations. The 11th append drops the oldest entry.
            if (list.size > 10) list.removeAt(0)
            screenConfigDao.set(ScreenConfigEntity("sync_version_history", gson.toJson(list)))
        } catch (e: Exception) {
            Log.e("ConfigVersionManager", "Failed to update version history", e)
        }
    }
}
