package app.mellatia.native_player.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Fetches the manifest for the screen code on the IO dispatcher. */
suspend fun PlayerActivity.fetchManifest(screenCode: String) =
    withContext(Dispatchers.IO) { supabaseApi.getManifest(screenCode) }
