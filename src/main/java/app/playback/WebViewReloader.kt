/*
 * Reloads the WebView every `refresh` seconds while the item is still the playlist's current
 * entry. It stops on cancellation or once the current index points to another item.
 */
package app.playback

import android.webkit.WebView
import app.mellatia.native_player.data.model.PlaylistItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.webViewReloader(settings: WebsiteOpts, host: PlaybackEngine, item: PlaylistItem, webView: WebView) {
    if (!isActive) return
    // `refresh` is in seconds, so 30 waits 30000 ms, and the first reload comes only after one
    // full interval.
    delay(settings.refresh * 1000L)
    while (true) {
        if (host.playlist.getOrNull(host.currentIndex)?.id != item.id) break
        webView.reload()
        if (!isActive) return
        delay(settings.refresh * 1000L)
    }
}
