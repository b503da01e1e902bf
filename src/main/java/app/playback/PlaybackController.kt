/*
 * Tracks preparation and recovery for one ExoPlayer and reports the outcome to a Listener. prepare
 * attaches a fresh PlayerEventListener and starts a 15 s watchdog that fails the controller if it
 * is still PREPARING. recover allows three attempts, each running playbackRecovery on the main
 * thread, and fails on the fourth. snapshotAndRestart saves the position and runs playbackMonitor
 * as the recovery job. fail cancels both jobs, marks FAILED and hands the reason to the listener.
 */
package app.playback

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlaybackController(val scope: CoroutineScope) {

    var state: ControllerState = ControllerState.IDLE
    /**
     * Counts recoveries since the last prepare or reset and is compared against the limit of
     * three.
     */
    private var recoveryAttempts = 0
    internal var prepareJob: Job? = null
    private var recoveryJob: Job? = null
    private var playerListener: PlayerEventListener? = null
    var player: ExoPlayer? = null

    var recovering: Boolean = false
    var savedPosition: Long = -1
    var resumeOffset: Long = 0
    /**
     * Unlike recoveryAttempts, this count is never cleared by prepare or reset, so it keeps
     * accumulating over the controller's life.
     */
    var recoveryCount: Int = 0

    var lastError: String? = null

    var stalls: Int = 0
    var lastStallTime: Long = 0
    var stallStartMs: Long = 0
    var lastPosition: Long = 0
    var codec: String? = null
    var decoder: String? = null

    var listener: Listener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun prepare() {
        // Called from another thread, prepare re-posts itself to the main looper, so all listener
        // and state changes happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { prepare() }
            return
        }
        state = ControllerState.PREPARING
        recoveryAttempts = 0
        savedPosition = -1

        cancelJobs()

        // With no player, the state stays PREPARING but no listener is attached and no timeout is
        // started.
        val p = player ?: return

        // Removing the previous listener first keeps exactly one PlayerEventListener on the player
        // across repeated prepares.
        playerListener?.let { p.removeListener(it) }
        val newListener = PlayerEventListener(this, p)
        playerListener = newListener
        p.addListener(newListener)

        prepareJob?.cancel()
        // The watchdog fails only if nothing has moved the state off PREPARING within 15000 ms;
        // cancelJobs stops it earlier.
        prepareJob = scope.launch {
            delay(15000)
            if (state == ControllerState.PREPARING) {
                Log.e(TAG, "Prepare timed out")
                fail("prepare_timeout")
            }
        }
    }

    fun release() {
        cancelJobs()
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
        player = null
        state = ControllerState.IDLE
    }

    fun reset() {
        cancelJobs()
        playerListener?.let { player?.removeListener(it) }
        playerListener = null
        state = ControllerState.IDLE
        recoveryAttempts = 0
    }

    fun snapshotAndRestart() {
        recoveryJob?.cancel()
        // Without a player the snapshot is 0, whereas -1 means nothing has been saved since
        // prepare.
        savedPosition = player?.currentPosition ?: 0L
        resumeOffset = 0L
        recoveryJob = scope.launch { playbackMonitor(this@PlaybackController) }
    }

    fun cancelJobs() {
        prepareJob?.cancel()
        recoveryJob?.cancel()
    }

    fun recover(reason: String) {
        recoveryAttempts++
        recoveryCount++
        lastError = reason
        // Calls one to three log "Recovery n/3" and retry; the fourth call fails with the last
        // reason and the decoder name.
        if (recoveryAttempts > 3) {
            fail("max_recovery_exceeded: $reason (decoder=$decoder)")
            return
        }
        Log.i(TAG, "Recovery $recoveryAttempts/3: $reason")
        val p = player ?: return fail("no_player_for_recovery")
        scope.launch(Dispatchers.Main.immediate) { playbackRecovery(p, this@PlaybackController) }
    }

    fun fail(reason: String) {
        cancelJobs()
        state = ControllerState.FAILED
        Log.e(TAG, "FAILED: $reason | codec=$codec decoder=$decoder stalls=$stalls")
        // The engine handles the failure on its own handler
        listener?.onError(reason, lastError)
    }

    /** What the engine hears of this controller's video; the engine moves each call onto its handler. */
    interface Listener {
        fun onFirstFrame()
        fun onHeartbeat(pos: Long, buffered: Long, total: Long)
        fun onError(code: String, message: String?)
        fun onCompleted()
    }

    companion object {
        private const val TAG = "VideoPlaybackCtrl"
    }
}
