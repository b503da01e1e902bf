package app.runtime

import android.util.Log
import app.mellatia.native_player.data.local.ScreenConfigEntity

/**
 * Loads the persisted pairing state from the screen-config store, falls back to
 * the enrollment settings for missing values and writes those values back to the store.
 */
internal class PairingRestorer(private val store: ScreenConfigRepository) {
    suspend fun restore(): PairingContext {
        val dao = store.screenConfigDao
        val persistedScreenCode = dao.get("screen_code")
        val persistedScreenId = dao.get("screen_id")
        val persistedTenantId = dao.get("tenant_id")

        // Store values take priority, and settings are read only when the store key is null. A
        // blank stored value is kept as it is.
        val screenCode = persistedScreenCode ?: store.deviceIdentity.readValue("enrolled_screen_code")
        val screenId = persistedScreenId ?: store.deviceIdentity.readValue("enrolled_screen_id")
        val tenantId = persistedTenantId ?: store.deviceIdentity.readValue("enrolled_user_id")

        // Writes back only values that came from the settings fallback, so the next restore finds
        // them in the store.
        if (!screenCode.isNullOrBlank() && persistedScreenCode.isNullOrBlank()) {
            dao.set(ScreenConfigEntity("screen_code", screenCode))
        }
        if (!screenId.isNullOrBlank() && persistedScreenId.isNullOrBlank()) {
            dao.set(ScreenConfigEntity("screen_id", screenId))
        }
        if (!tenantId.isNullOrBlank() && persistedTenantId.isNullOrBlank()) {
            dao.set(ScreenConfigEntity("tenant_id", tenantId))
        }

        // Settings receive the resolved values, which may be null.
        store.deviceIdentity.savePairing(screenId = screenId, screenCode = screenCode, userId = tenantId)

        // Pairing depends on the screen code alone, so screenId and tenantId may still be null.
        val paired = !screenCode.isNullOrBlank()
        val hasAuth = !store.deviceIdentity.readValue("enrollment_token").isNullOrBlank()
        Log.i(
            "PairingManager",
            "PAIRING_RESTORED: paired=$paired, code=$screenCode, screenId=$screenId"
        )
        return PairingContext(
            paired,
            screenCode,
            screenId,
            tenantId,
            hasAuth
        )
    }
}

/** The pairing PlayerActivity checks at start: the stored one, completed from the identity store. */
suspend fun ScreenConfigRepository.restorePairing(): PairingContext = PairingRestorer(this).restore()
