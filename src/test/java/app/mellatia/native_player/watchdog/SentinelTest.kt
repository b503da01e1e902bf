/*
 * Feeds each watchdog sentinel snapshots or notifications and moves Robolectric's system clock
 * with advance. It then checks which incidents check returns, with what severity and recovery
 * action. Thresholds come from a default WatchdogConfig, so where it can the test steps the clock
 * past those fields rather than past fixed numbers.
 */
package app.mellatia.native_player.watchdog

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import app.playback.PlaybackSnapshot
import app.playback.PlaybackState
import app.sync.SyncSnapshot
import app.sync.copy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The sentinels' checks, fed as the player feeds them. */
@RunWith(RobolectricTestRunner::class)
class SentinelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val config = WatchdogConfig()

    private fun advance(ms: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(ms))

    @Test
    fun stoppedUiHeartbeatRaisesAnrThatTurnsFatalOnTheThirdCheck() {
        val sentinel = AppSentinel()
        sentinel.isActivityAlive = true
        sentinel.notifyUiAlive()
        // No ANR 5 s after the heartbeat; the next advance adds the whole anrKillThresholdMs, so
        // the gap then exceeds it.
        advance(5_000)
        assertTrue(sentinel.check(config).none { it.type == IncidentType.ANR_DETECTED })

        advance(config.anrKillThresholdMs)
        val anr = sentinel.check(config).single { it.type == IncidentType.ANR_DETECTED }
        assertEquals(IncidentSeverity.CRITICAL, anr.severity)
        assertEquals(RecoveryAction.RESTART_ACTIVITY, anr.recoveryAction)
        // The result of the second ANR check is ignored; only the third is asserted, and it turns
        // FATAL and asks for a process restart.
        sentinel.check(config)
        val third = sentinel.check(config).single { it.type == IncidentType.ANR_DETECTED }
        assertEquals(IncidentSeverity.FATAL, third.severity)
        assertEquals(RecoveryAction.RESTART_PROCESS, third.recoveryAction)
    }

    @Test
    fun networkDownOverFiveMinutesAsksForDegradedMode() {
        val sentinel = NetworkSentinel(app)
        // There is no active network from here on, and the sentinel's outage runs on the advanced
        // clock: 90 s at the first check and 390 s at the second.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        advance(90_000)
        val early = sentinel.check(config).single()
        assertEquals(IncidentSeverity.ERROR, early.severity)
        assertEquals(RecoveryAction.NONE, early.recoveryAction)

        // With the first 90 s, the outage reaches 390 s, past five minutes.
        advance(5 * 60_000L)
        val down = sentinel.check(config).single()
        assertEquals(IncidentType.NETWORK_DOWN, down.type)
        assertEquals(RecoveryAction.ENTER_DEGRADED_MODE, down.recoveryAction)
    }

    @Test
    fun playbackStuckOnOneItemIsSkippedAndErrorsEscalate() {
        val sentinel = PlaybackSentinel()
        val playing = PlaybackSnapshot(state = PlaybackState.PLAYING, playlistSize = 1, currentItemId = "img-1")
        sentinel.updateSnapshot(playing)
        // The item id is the same before and after more than mediaStuckMs, so the item counts as
        // stuck.
        advance(config.mediaStuckMs + 1_000)
        sentinel.updateSnapshot(playing)
        val stuck = sentinel.check(config).single()
        assertEquals(IncidentType.MEDIA_STUCK, stuck.type)
        assertEquals(RecoveryAction.SKIP_CURRENT_ITEM, stuck.recoveryAction)

        // A new item resets the clock; five errors in a row ask for a playback restart
        sentinel.updateSnapshot(PlaybackSnapshot(state = PlaybackState.PLAYING, playlistSize = 1, currentItemId = "img-2", consecutiveErrors = 5))
        assertEquals(RecoveryAction.RESTART_PLAYBACK, sentinel.check(config).single().recoveryAction)
    }

    @Test
    fun failingSyncsAfterOneSuccessTurnStaleAndAReturningDisplayIsNoFreeze() {
        val sync = SyncSentinel()
        // One success is stamped at the current clock. The later update keeps that time and only
        // raises failures to 3, so the success's age passes manifestStaleMs.
        val synced = SyncSnapshot().copy(lastSuccessAt = System.currentTimeMillis())
        sync.updateState(synced)
        advance(config.manifestStaleMs + 1_000)
        sync.updateState(synced.copy(consecutiveFailures = 3))
        assertEquals(IncidentType.MANIFEST_STALE, sync.check(config).single().type)

        val render = RenderSentinel()
        render.notifyDisplayState(false)
        advance(config.renderFreezeMs * 2)
        // The display comes back on before the check, so the long off period raises no freeze
        // incident.
        render.notifyDisplayState(true)
        assertTrue(render.check(config).isEmpty())
    }
}
