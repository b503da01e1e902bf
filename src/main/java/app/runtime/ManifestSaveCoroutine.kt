/*
 * Stores the manifest's screen id in screen config, mirrors it in the manager's screenId, then
 * upserts the manifest as JSON with its version.
 */
package app.runtime

import app.mellatia.native_player.data.local.CachedManifestEntity
import app.mellatia.native_player.data.local.ScreenConfigEntity
import app.mellatia.native_player.data.model.PlayerManifest

internal suspend inline fun ManifestSyncManager.saveManifestCoroutine(manifest: PlayerManifest) {
        screenConfigDao.set(ScreenConfigEntity("screen_id", manifest.screen.id))
        screenId = manifest.screen.id
        manifestDao.upsert(CachedManifestEntity(json = gson.toJson(manifest), version = manifest.version))
    }
