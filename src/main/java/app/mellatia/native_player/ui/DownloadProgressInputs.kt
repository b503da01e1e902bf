/*
 * Packs the four download-progress inputs in the fixed order the overlay update reads back.
 */
package app.mellatia.native_player.ui

import app.sync.SyncSnapshot

internal suspend fun downloadProgressInputs(isInSync: Boolean, videoPreloading: Float, videoProgress: Float, syncSnapshot: SyncSnapshot): Array<Any?> =
    arrayOf(isInSync, videoPreloading, videoProgress, syncSnapshot)
