package app.runtime

import android.util.Log

/** Refreshes the cached screen code and screen id from the local screen config. */
class ScreenCodeSync(private val holder: ManifestSyncManager) {
    suspend fun run(): Int {
        holder.screenCode = holder.screenConfigDao.get("screen_code")
        holder.screenId = holder.screenConfigDao.get("screen_id")
        // Returns Log.d's result, the number of bytes logged, not anything from the config.
        return Log.d("ManifestSync", "Screen code cache refreshed: code=${holder.screenCode}, id=${holder.screenId}")
    }
}
