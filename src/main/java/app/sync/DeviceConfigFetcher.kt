/*
 * Fetches the player manifest for a screen code, records the progress and outcome in the shared
 * sync state and log, and stores selected screen settings locally. fetchManifest sets the phase,
 * stamps the fetch start on the state, and calls the API. On success it persists the screen
 * config, marks the store online, records the config version and returns a DeviceConfig wrapping
 * the manifest. A null manifest or any exception is logged and yields null, so callers see failure
 * only as a null result.
 */
package app.sync

import android.util.Log
import app.supabase.SupabaseApi
import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.local.ScreenConfigEntity
import app.mellatia.native_player.data.model.PlayerManifest

class DeviceConfigFetcher(
    private val manifestApi: SupabaseApi,
    private val screenConfigDao: ScreenConfigDao,
    private val stateStore: SyncStateStore
) {
    /**
     * Returns null both when the API gives no manifest and when a step throws; the state's fetch
     * result string tells these apart as "failed_null" or "failed_exception:<class name>".
     */
    suspend fun fetchManifest(screenCode: String): DeviceConfig? {
        try {
            stateStore.setPhase(SyncPhase.FETCHING_CONFIG)
            stateStore.log(
                LogLevel.INFO,
                SyncPhase.FETCHING_CONFIG,
                "Fetching config for $screenCode"
            )

            Log.i(TAG, "fetch(): calling api.getManifest($screenCode)")
            val manifestFetchStartedAt = System.currentTimeMillis()

            // Record the fetch start before the API call
            val startState = stateStore.state
            // Copying the current value and assigning it back replaces the whole state object, so
            // the start time and "started" result are visible while the call runs; a later success
            // or failure overwrites the result string.
            startState.value = startState.value.copy(
                lastManifestFetchAt = manifestFetchStartedAt,
                lastManifestFetchResult = "started"
            )

            stateStore.log(
                LogLevel.INFO, SyncPhase.FETCHING_CONFIG,
                "MANIFEST_FETCH_STARTED",
                mapOf("screen_code" to screenCode)
            )

            val manifest = manifestApi.getManifest(screenCode)

            if (manifest != null) {
                Log.i(TAG, "fetch(): manifest received v=${manifest.version}, " +
                    "playlist=${manifest.playlist?.id}, items=${manifest.playlist?.items?.size}")

                // The version is embedded in the result, so fetching version 12 records
                // "succeeded:v12".
                stateStore.setManifestFetchResult("succeeded:v${manifest.version}")

                stateStore.log(
                    LogLevel.INFO, SyncPhase.FETCHING_CONFIG,
                    "MANIFEST_FETCH_SUCCEEDED",
                    mapOf(
                        "manifest_version" to manifest.version,
                        "playlist_id" to (manifest.playlist?.id ?: "none"),
                        "items" to (manifest.playlist?.items?.size ?: 0)
                    )
                )

                // Persisting cannot fail the fetch, because persistScreenConfig catches its own
                // exceptions.
                persistScreenConfig(manifest)

                val deviceConfig = DeviceConfig(
                    manifest.screen,
                    manifest.config,
                    manifest.version,
                    manifest
                )

                // Only this success path changes online status; neither failure path sets it back
                // to false.
                stateStore.setOnline(true)
                val successState = stateStore.state
                successState.value = successState.value.copy(
                    configVersion = manifest.version
                )

                stateStore.log(
                    LogLevel.INFO,
                    SyncPhase.FETCHING_CONFIG,
                    "Config fetched: v${manifest.version}",
                    mapOf(
                        "screen_id" to manifest.screen.id,
                        "orientation" to manifest.screen.orientation
                    )
                )

                return deviceConfig
            } else {
                Log.e(TAG, "fetch(): api.getManifest returned NULL")
                stateStore.setManifestFetchResult("failed_null")

                stateStore.log(
                    LogLevel.ERROR, SyncPhase.FETCHING_CONFIG,
                    "MANIFEST_FETCH_FAILED",
                    mapOf("reason" to "null_manifest")
                )
                stateStore.log(
                    LogLevel.ERROR,
                    SyncPhase.FETCHING_CONFIG,
                    "Null manifest from API — check SupabaseApi logs for details"
                )
                return null
            }

        } catch (e: Exception) {
            // Exceptions from the API call, state updates or logging all end here.
            Log.e(TAG, "fetch() EXCEPTION: ${e.javaClass.simpleName}: ${e.message}", e)
            stateStore.setManifestFetchResult("failed_exception:${e.javaClass.simpleName}")

            stateStore.log(
                LogLevel.ERROR, SyncPhase.FETCHING_CONFIG,
                "MANIFEST_FETCH_FAILED",
                mapOf("exception" to e.javaClass.simpleName, "message" to (e.message ?: ""))
            )
            stateStore.log(
                LogLevel.ERROR,
                SyncPhase.FETCHING_CONFIG,
                "Config fetch CRASHED: ${e.javaClass.simpleName}: ${e.message}"
            )
            return null
        }
    }

    /**
     * Each setting is its own row keyed by name, with weatherEnabled stored as text; if one write
     * throws, the later writes are skipped and the failure is only logged.
     */
    suspend fun persistScreenConfig(manifest: PlayerManifest) {
        try {
            screenConfigDao.set(ScreenConfigEntity("screen_id", manifest.screen.id))
            screenConfigDao.set(ScreenConfigEntity("orientation", manifest.screen.orientation))
            screenConfigDao.set(ScreenConfigEntity("language", manifest.screen.language))
            screenConfigDao.set(ScreenConfigEntity("weather_enabled", manifest.screen.weatherEnabled.toString()))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to persist screen config", e)
        }
    }

    companion object {
        private const val TAG = "DeviceConfigFetcher"
    }
}
