package app.runtime

/**
 * Receives the remote commands that CommandExecutor dispatches, one callback per command type.
 * PlayerActivity implements it. A callback that throws makes the command retried, then failed.
 */
interface RemoteCommandHandler {
    fun onRestartApp()
    fun onForceSync()
    fun onClearCache()
    fun onRollbackVersion()
    fun onOtaCheck()
    fun onOtaInstall(params: Map<String, Any>?)
    fun onMaintenanceMode(enabled: Boolean)
    fun onEmergencyOverride(payload: Map<String, Any>?)
    fun onPausePlayback()
    fun onResumePlayback()
    fun onRestartPlayback()
    fun onRebootDevice()
    fun onSetVolume(level: Int)
    fun onSetBrightness(level: Int)
    fun onKioskToggle(shouldLock: Boolean)
    fun onScreenOn()
    fun onScreenOff()
    fun onScreenshot()
    fun onNetworkDiagnostics()
    fun onPlaybackDiagnostics()
    fun onFullDiagnostics()
    fun onStorageDiagnostics()
    fun onUploadLogs()
    fun onClearAsset(assetId: String)
    fun onSwitchPlaylist(playlistId: String)
    fun onOrientationChange(orientation: String)
    fun onUpdateTags(tags: Map<String, Any?>?)
    fun onRotateToken(params: Map<String, Any>?)
    fun onApplyPolicy(params: Map<String, Any>?)
    fun onUnenroll()
    fun onUpdateConfig(payload: Map<String, Any?>)
    fun onRefreshConfig()
}
