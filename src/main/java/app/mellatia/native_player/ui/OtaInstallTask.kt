package app.mellatia.native_player.ui

/**
 * Starts an OTA install, using the payload's "channel" entry when present.
 */
class OtaInstallTask(
    private val payload: Map<String, kotlin.Any>?,
    private val activity: PlayerActivity,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val channel = payload?.get("channel")?.toString()
        // Any channel value is stringified. A null payload or missing channel triggers a manual
        // install.
        if (channel != null) {
            activity.otaManager.setChannel(channel)
        } else {
            activity.otaManager.triggerManualInstall()
        }
    }
}
