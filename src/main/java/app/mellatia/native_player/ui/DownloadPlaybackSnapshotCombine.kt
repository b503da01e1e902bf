package app.mellatia.native_player.ui

import app.playback.PlaybackSnapshot

// Appends the playback snapshot to the combined values
internal suspend fun downloadPlaybackSnapshotCombine(values: Array<Any?>, playbackSnapshot: PlaybackSnapshot): Array<Any?> = values + playbackSnapshot
