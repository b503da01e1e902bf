/*
 * Reads the "screen_code" entry from the given screen config DAO.
 */
package app.runtime

import app.mellatia.native_player.data.local.ScreenConfigDao

internal suspend inline fun loadScreenConfig(repository: ScreenConfigDao) =
            repository.get("screen_code")
