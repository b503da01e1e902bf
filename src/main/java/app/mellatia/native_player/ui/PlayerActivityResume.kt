package app.mellatia.native_player.ui

import app.mellatia.native_player.data.model.PlayerManifest

// ──────────────────────────────────────────────────────────────
//  LAYER: UI
//  COMPONENT: PlayerActivityResume
//  RESPONSIBILITY: Rebuild playback from cached content.
// ──────────────────────────────────────────────────────────────

/**
 * Re-applies a copy of the engine's current config, then loads the [reloaded] manifest.
 */
internal fun PlayerActivity.resumeFromCachedContent(reloaded: PlayerManifest) {
    // A null engine skips only the config step. The reloaded manifest is still fed to the engine
    // below.
    engine?.let { it.applyConfig(it.config.copy()) }
    feedManifestToEngine(reloaded)
}
