package app.playback

import android.net.Uri
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.delay

internal class NetworkRetryTask(
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
    private val uri: Uri,
    private val slot: Slot,
    private val positionMs: Long,
) {
    suspend fun run() {
        delay(5_000L)
        // The state and the current item are checked again after the 5 s wait, because the engine
        // may have been released or moved on (a skip) meanwhile.
        if (engine.state.value != PlaybackState.RELEASED && engine.playlist.getOrNull(engine.currentIndex)?.id == item.id) {
            engine.loadVideo(item, uri, slot, positionMs)
        }
    }
}
