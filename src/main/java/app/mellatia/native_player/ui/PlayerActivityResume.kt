package app.mellatia.native_player.ui

import app.mellatia.native_player.data.model.PlayerManifest
import app.playback.PlaybackConfig

/**
 * Re-applies a copy of the engine's current config, then loads the [reloaded] manifest.
 */
internal fun PlayerActivity.resumeFromCachedContent(reloaded: PlayerManifest) {
    // A null engine skips only the config step. The reloaded manifest is still fed to the engine
    // below.
    engine?.let { it.applySettings(PlaybackConfig.copy(it.settings, null, 0L, 0, 0, false, 0x1FF)) }
    feedManifestToEngine(reloaded)
}
