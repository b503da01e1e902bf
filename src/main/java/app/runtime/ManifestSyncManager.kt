package app.runtime

import android.content.Context
import android.util.Log
import app.supabase.SupabaseApi
import app.mellatia.native_player.data.local.ManifestDao
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.model.PlayerManifest
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class ManifestSyncManager(
  context: Context,
  val api: SupabaseApi,
  val manifestDao: ManifestDao,
  val screenConfigDao: ScreenConfigDao,
  val gson: Gson,
) {
  val manifestState = MutableStateFlow<PlayerManifest?>(null)
  val manifest = manifestState
  val syncingState = MutableStateFlow(true)
  val syncing = syncingState
  val lastSyncTimeState = MutableStateFlow(0L)
  val lastSyncTime = lastSyncTimeState

  @Volatile var sourceUrl: String? = null
    private set

  @Volatile var lastError: String? = null
    private set

  @Volatile var lastScreenCode: String? = null
    private set

  @Volatile var lastPlaylistId: String? = null
    private set

  var manifestVersion: String? = null
    private set

  var failureCount = 0
    private set

  /** The screen's id and code as the backend knows them; telemetry sends its batches under them. */
  @Volatile var screenId: String? = null
  @Volatile var screenCode: String? = null
  /** The item and playlist on screen, as the player last reported them. */
  @Volatile var currentItemId: String? = null
  @Volatile var playlistId: String? = null

  suspend fun syncManifest(): PlayerManifest? {
    // Uses the remembered url, else loads it from screen config and remembers it; no url means no
    // sync.
    val url = sourceUrl
      ?: withContext(Dispatchers.IO) { loadScreenConfig(screenConfigDao) }
        ?.also { sourceUrl = it }
      ?: return null
    return try {
      // A null result changes no state and leaves failureCount as it was.
      val fetched = withContext(Dispatchers.IO) { api.getManifest(url) }?.also {
        syncingState.value = true
        failureCount = 0
        lastSyncTimeState.value = System.currentTimeMillis()
        // Each fetch is published, so its commands reach the player (an equal one is not emitted
        // again); only a new version is saved.
        manifestState.value = it
        if (it.version != manifestVersion) {
          Log.i("ManifestSync", "New manifest version: ${it.version} (was: $manifestVersion)")
          manifestVersion = it.version
          // Saved after publishing, so observers see the manifest before the save ends.
          withContext(Dispatchers.IO) { saveManifestCoroutine(it) }
        }
      }
      fetched
    } catch (e: Exception) {
      failureCount++
      if (failureCount >= 3) {
        syncingState.value = false
      }
      Log.w("ManifestSync", "Manifest sync failed (attempt $failureCount)", e)
      null
    }
  }

  suspend fun saveScreenCode(screenCode: String) {
    withContext(Dispatchers.IO) { ScreenCodeSaver(this@ManifestSyncManager, screenCode).run() }
    // The next sync uses the screen code as its url without reloading config.
    sourceUrl = screenCode
  }

  /** Reloads the screen code and id from the screen config, as stored at pairing and manifest save. */
  suspend fun screenCodeSync() = ScreenCodeSync(this).run()
}
