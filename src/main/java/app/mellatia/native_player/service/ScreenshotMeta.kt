/*
 * Describes one captured screenshot; only screenId and trigger are required, while the other
 * fields default to null, zero or false.
 */
package app.mellatia.native_player.service

data class ScreenshotMeta(
    val screenId: String,
    val trigger: String,
    val incidentId: String? = null,
    val playlistId: String? = null,
    val campaignId: String? = null,
    val currentItemId: String? = null,
    val width: Int = 0,
    val height: Int = 0,
    val privacyRedacted: Boolean = false,
    val context: Map<String, Any>? = null
)
