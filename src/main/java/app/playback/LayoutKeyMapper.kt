package app.playback

import app.mellatia.native_player.data.model.LayoutZone

/** Change-detection key for one zone: its items' `mediaId:durationMs`, comma-joined. */
internal val zoneMapper = { zone: LayoutZone ->
    zone.items.joinToString(",") { "${it.mediaId}:${it.durationMs}" }
}
