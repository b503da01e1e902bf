/*
 * Flags frozen or lost rendering from timestamps and flags that callers set through the notify
 * methods. check raises a critical freeze when the display is on and the surface valid but no
 * frame has arrived for longer than renderFreezeMs. It raises an error asking for an activity
 * restart when the surface is invalid while the display is on. The freeze clock only counts while
 * both flags are true. check does not read lastTransitionAt.
 */
package app.mellatia.native_player.watchdog

import android.os.SystemClock

class RenderSentinel {

    companion object {
        private const val TAG = "RenderSentinel"
    }

    @Volatile var lastFrameAt = SystemClock.elapsedRealtime()
    @Volatile var lastTransitionAt = SystemClock.elapsedRealtime()
    @Volatile var frameCount = 0L
    @Volatile var isSurfaceValid = true
    @Volatile var isDisplayOn = true

    fun check(config: WatchdogConfig): List<Incident> {
        val incidents = mutableListOf<Incident>()
        val now = SystemClock.elapsedRealtime()

        // For example, if renderFreezeMs were 5000 and the last frame came 7000 ms ago, the
        // incident reports 7000 with the running frame total.
        if (isDisplayOn && isSurfaceValid) {
            val frameFreezeMs = now - lastFrameAt
            if (frameFreezeMs > config.renderFreezeMs) {
                incidents.add(
                    Incident(
                        type = IncidentType.RENDER_FROZEN,
                        severity = IncidentSeverity.CRITICAL,
                        message = "No render frame for ${frameFreezeMs}ms",
                        details = mapOf(
                            "no_frame_ms" to frameFreezeMs,
                            "total_frames" to frameCount
                        ),
                        sentinel = TAG,
                        recoveryAction = RecoveryAction.RESTART_PLAYBACK
                    )
                )
            }
        }

        // There is no time threshold, so this is raised on every check while the surface stays
        // invalid.
        if (!isSurfaceValid && isDisplayOn) {
            incidents.add(
                Incident(
                    type = IncidentType.RENDER_FROZEN,
                    severity = IncidentSeverity.ERROR,
                    message = "Render surface invalid while display is on",
                    sentinel = TAG,
                    recoveryAction = RecoveryAction.RESTART_ACTIVITY
                )
            )
        }

        return incidents
    }

    fun notifyFrameRendered() {
        lastFrameAt = SystemClock.elapsedRealtime()
        frameCount++
    }

    fun notifyTransitionCompleted() {
        lastTransitionAt = SystemClock.elapsedRealtime()
    }

    /** A surface or display that comes back restarts the freeze timer: no frame was due meanwhile. */
    fun notifySurfaceState(isSurfaceValid: Boolean) {
        if (isSurfaceValid && !this.isSurfaceValid) lastFrameAt = SystemClock.elapsedRealtime()
        this.isSurfaceValid = isSurfaceValid
    }

    fun notifyDisplayState(isDisplayOn: Boolean) {
        // A display that turns back on restarts the freeze clock, just as a returning surface
        // does.
        if (isDisplayOn && !this.isDisplayOn) lastFrameAt = SystemClock.elapsedRealtime()
        this.isDisplayOn = isDisplayOn
    }
}
