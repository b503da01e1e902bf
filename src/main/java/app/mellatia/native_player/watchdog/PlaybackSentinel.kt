/*
 * Detects stalled playback from the latest PlaybackSnapshot pushed in through updateSnapshot.
 * updateSnapshot stamps when the state last changed and when the current item id last changed.
 * check compares the time since those stamps with WatchdogConfig thresholds and returns a new list
 * of Incidents, each naming a RecoveryAction. Several rules can fire in one call. check keeps no
 * memory of what it has reported, so a condition is raised again on every call while it holds.
 * Times use elapsedRealtime, which keeps counting through deep sleep.
 */
package app.mellatia.native_player.watchdog

import android.os.SystemClock
import app.playback.PlaybackSnapshot
import app.playback.PlaybackState

class PlaybackSentinel {

    companion object {
        private const val TAG = "PlaybackSentinel"
    }

    @Volatile var lastPlaybackState: PlaybackState = PlaybackState.IDLE
    /**
     * Both timers start at construction, so the first check after creation measures from then.
     */
    @Volatile var lastStateChangeAt = SystemClock.elapsedRealtime()
    @Volatile var lastItemAdvanceAt = SystemClock.elapsedRealtime()
    /**
     * Only updateSnapshot reads and writes this field. A null id followed by another null id is
     * not an item change.
     */
    private var lastItemId: String? = null
    @Volatile var currentSnapshot: PlaybackSnapshot = PlaybackSnapshot()
    @Volatile var hasPlaylist: Boolean = false

    fun check(config: WatchdogConfig): List<Incident> {
        val incidents = mutableListOf<Incident>()
        val now = SystemClock.elapsedRealtime()
        // Read once, so every rule in this call sees the same snapshot even if updateSnapshot
        // swaps it meanwhile.
        val snap = currentSnapshot

        // Counted from the last state change. For example, if blackScreenMs were 30000 and the
        // state had been IDLE for 40000 ms, a critical incident asks for a playlist reload.
        if (hasPlaylist && snap.playlistSize > 0) {
            if (snap.state == PlaybackState.IDLE || snap.state == PlaybackState.ERROR) {
                val idleMs = now - lastStateChangeAt
                if (idleMs > config.blackScreenMs) {
                    incidents.add(
                        Incident(
                            type = IncidentType.BLACK_SCREEN,
                            severity = IncidentSeverity.CRITICAL,
                            message = "Black screen for ${idleMs}ms with ${snap.playlistSize} items",
                            details = mapOf("state" to snap.state.name, "idle_ms" to idleMs),
                            sentinel = TAG,
                            recoveryAction = RecoveryAction.RELOAD_PLAYLIST
                        )
                    )
                }
            }
        }

        // This also uses the state-change stamp, so moving between IDLE and LOADING restarts this
        // clock.
        if (snap.state == PlaybackState.LOADING) {
            val loadMs = now - lastStateChangeAt
            if (loadMs > config.playbackStallMs) {
                incidents.add(
                    Incident(
                        type = IncidentType.PLAYBACK_STALLED,
                        severity = IncidentSeverity.ERROR,
                        message = "Stuck in LOADING for ${loadMs}ms",
                        details = mapOf("stalled_ms" to loadMs),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.SKIP_CURRENT_ITEM
                    )
                )
            }
        }

        if (snap.state == PlaybackState.PLAYING && snap.currentItemId != null) {
            // Counted from the last item change, not the last state change, so pausing or
            // buffering the same item still adds to this time.
            val playingMs = now - lastItemAdvanceAt
            // Videos get their duration plus a minute of slack, but never less than five minutes
            val threshold = if (snap.isVideo) {
                // Durations of 10000 ms or less count as unknown. An 8000 ms video gives 300000
                // and a threshold of 360000. A 600000 ms video gives 660000.
                val dur = if (snap.durationMs > 10000L) snap.durationMs else 300_000L
                maxOf(dur + 60_000, 300_000L)
            } else {
                config.mediaStuckMs
            }
            if (playingMs > threshold) {
                incidents.add(
                    Incident(
                        type = IncidentType.MEDIA_STUCK,
                        severity = IncidentSeverity.ERROR,
                        message = "Media stuck: ${snap.currentItemId} playing ${playingMs}ms (expected ~${snap.durationMs}ms)",
                        details = mapOf(
                            "item_id" to snap.currentItemId!!,
                            "playing_ms" to playingMs,
                            "expected_ms" to snap.durationMs,
                            "video_codec" to (snap.videoCodecName ?: "unknown"),
                            "video_decoder" to (snap.videoDecoderType ?: "unknown")
                        ),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.SKIP_CURRENT_ITEM
                    )
                )
            }
        }

        // This shares the item-change timer with the media-stuck rule. One long item can raise
        // both incidents if playlistStuckMs is the smaller limit.
        if (hasPlaylist && snap.playlistSize > 1 && !snap.isYouTube) {
            val advanceMs = now - lastItemAdvanceAt
            if (advanceMs > config.playlistStuckMs) {
                incidents.add(
                    Incident(
                        type = IncidentType.PLAYLIST_STUCK,
                        severity = IncidentSeverity.CRITICAL,
                        message = "No item change for ${advanceMs}ms",
                        details = mapOf("no_advance_ms" to advanceMs),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.RESTART_PLAYBACK
                    )
                )
            }
        }

        // This rule ignores the playback state. Three or four errors ask for a skip; five or more
        // ask for a restart.
        if (snap.consecutiveErrors >= 3) {
            incidents.add(
                Incident(
                    type = IncidentType.PLAYBACK_STALLED,
                    severity = IncidentSeverity.ERROR,
                    message = "${snap.consecutiveErrors} consecutive errors",
                    details = mapOf("errors" to snap.consecutiveErrors),
                    sentinel = TAG,
                    recoveryAction = if (snap.consecutiveErrors >= 5) RecoveryAction.RESTART_PLAYBACK else RecoveryAction.SKIP_CURRENT_ITEM
                )
            )
        }

        return incidents
    }

    fun updateSnapshot(snapshot: PlaybackSnapshot) {
        // Stamps move only on a change, so repeating an identical snapshot does not restart either
        // timer.
        if (snapshot.state != currentSnapshot.state) {
            lastStateChangeAt = SystemClock.elapsedRealtime()
        }
        // The same id appearing twice in a row does not count as an advance.
        if (snapshot.currentItemId != lastItemId) {
            lastItemAdvanceAt = SystemClock.elapsedRealtime()
            lastItemId = snapshot.currentItemId
        }
        // Stored last because the comparisons above must see the previous snapshot.
        currentSnapshot = snapshot
        lastPlaybackState = snapshot.state
    }
}
