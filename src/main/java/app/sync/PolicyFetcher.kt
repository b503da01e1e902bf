/*
 * Builds device policies from the player config, keeps them in memory and persists them as JSON
 * under a fixed key in the screen config table. fetchPolicies derives the values locally, saves
 * them, updates currentPolicies and logs a summary. loadCachedPolicies reads the stored JSON back
 * into currentPolicies. devicePolicies and policies are getters over the same currentPolicies
 * value.
 */
package app.sync

import app.mellatia.native_player.data.local.ScreenConfigDao
import app.mellatia.native_player.data.local.ScreenConfigEntity
import app.mellatia.native_player.data.model.PlayerConfig
import com.google.gson.Gson

class PolicyFetcher(
    private val screenConfigDao: ScreenConfigDao,
    private val gson: Gson,
    private val stateStore: SyncStateStore
) {
    /**
     * Starts as defaults and is replaced by fetchPolicies or by a successful cache load; its
     * public setter also lets callers overwrite it directly.
     */
    var currentPolicies = DevicePolicies()
    val devicePolicies get() = currentPolicies
    val policies get() = currentPolicies

    suspend fun fetchPolicies(config: PlayerConfig): DevicePolicies {
        stateStore.setPhase(SyncPhase.FETCHING_POLICIES)
        stateStore.log(LogLevel.INFO, SyncPhase.FETCHING_POLICIES, "Extracting device policies", null)

        // Policies are derived locally from the player config; the mask keeps the defaults of
        // displayAlwaysOn, brightnessLevel, telemetryEnabled, offlineGracePeriodS and
        // maxConsecutiveErrors.
        val policies = DevicePolicies(
            config.kioskMode,
            true,
            config.maxCacheSizeMb,
            false,
            config.volumeLevel ?: 0,
            0,
            true,
            config.screenshotIntervalS > 0,
            "info",
            false,
            0,
            0,
            14496
        )

        // Persisting comes first but swallows its own errors, so currentPolicies is still updated
        // when the write fails. In the built value a null volumeLevel becomes 0, a
        // screenshotIntervalS above 0 becomes true, and 0 or less becomes false.
        persistPolicies(policies)
        currentPolicies = policies

        stateStore.log(
            LogLevel.INFO,
            SyncPhase.FETCHING_POLICIES,
            "Policies applied: kiosk=${policies.kioskMode}, cache=${policies.maxCacheSizeMb}MB, streaming=${policies.allowStreaming}",
            mapOf(
                "kiosk" to policies.kioskMode,
                "max_cache_mb" to policies.maxCacheSizeMb,
                "ota_auto" to policies.otaAutoInstall
            )
        )

        return policies
    }

    /**
     * Serialisation or DAO failures are logged and dropped, so callers never receive an exception
     * from here.
     */
    suspend fun persistPolicies(policies: DevicePolicies) {
        try {
            val json = gson.toJson(policies)
            screenConfigDao.set(
                ScreenConfigEntity(key = "cached_device_policies", value = json)
            )
        } catch (e: Exception) {
            android.util.Log.e("PolicyFetcher", "Failed to persist policies", e)
        }
    }

    /**
     * On a hit the cached value replaces currentPolicies and is returned. On a miss, or on any
     * read or parse error, a fresh default is returned while currentPolicies keeps whatever it
     * already held.
     */
    suspend fun loadCachedPolicies(): DevicePolicies {
        return try {
            val cached = screenConfigDao.get("cached_device_policies")
            if (cached != null) {
                currentPolicies = gson.fromJson(cached, DevicePolicies::class.java)
                stateStore.log(LogLevel.DEBUG, SyncPhase.IDLE, "Loaded cached policies", null)
                currentPolicies
            } else {
                DevicePolicies()
            }
        } catch (e: Exception) {
            android.util.Log.e("PolicyFetcher", "Failed to load cached policies", e)
            DevicePolicies()
        }
    }
}
