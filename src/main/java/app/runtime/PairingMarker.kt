/*
 * Saves a screen's pairing both as key-value rows in the screen config DAO and in the device
 * identity store. screen_code is always written, while screen_id and tenant_id are written only
 * when non-blank. The tenant id is stored as the identity's userId.
 */
package app.runtime

import android.util.Log
import app.mellatia.native_player.data.local.ScreenConfigEntity

class PairingMarker(
    private val store: ScreenConfigRepository,
    private val code: String,
    private val screenId: String?,
    private val tenantId: String?,
) {
    suspend fun mark(): Int {
        val dao = store.screenConfigDao

        dao.set(ScreenConfigEntity("screen_code", code))
        if (!screenId.isNullOrBlank()) dao.set(ScreenConfigEntity("screen_id", screenId))
        if (!tenantId.isNullOrBlank()) dao.set(ScreenConfigEntity("tenant_id", tenantId))

        store.deviceIdentity.savePairing(screenId = screenId, screenCode = code, userId = tenantId)

        // The returned Int is the result of Log.i.
        return Log.i("PairingManager", "PAIRING_MARKED: code=$code, screenId=${screenId ?: "n/a"}")
    }
}

/** Stores the pairing PairingActivity gets once the backend reports the screen paired. */
suspend fun ScreenConfigRepository.markAsPaired(screenCode: String, screenId: String?, orgId: String?) {
    PairingMarker(this, screenCode, screenId, orgId).mark()
}
