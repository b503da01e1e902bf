/*
 * Drives the application's singleton RecoveryExecutor through execute with callbacks that count
 * their calls. It checks that a repeated action waits out its cooldown, that the hourly cap swaps
 * the requested action for degraded mode, and that a reboot issues exactly one su command. Each
 * test sets the callbacks or activity context on the executor before calling execute.
 */
package app.mellatia.native_player.watchdog

import app.di.component.SingletonComponentImpl
import app.mellatia.native_player.PlayerApp
import host.PlayerHost
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The singleton RecoveryExecutor that the orchestrator and the player share. */
@RunWith(RobolectricTestRunner::class)
class RecoveryExecutorTest {
    private val app = RuntimeEnvironment.getApplication() as PlayerApp
    private val executor = (app.generatedComponent() as SingletonComponentImpl).recoveryExecutorProvider.get()

    private fun incident(type: IncidentType, action: RecoveryAction) =
        Incident(type = type, severity = IncidentSeverity.WARNING, message = "test", sentinel = "test", recoveryAction = action)

    @Test
    fun actionsWaitOutTheirCooldownAndTheHourlyCapTurnsToDegradedMode() = runBlocking {
        var skips = 0
        var degraded = 0
        executor.onSkipItem = { skips++ }
        executor.onRestartPlayback = {}
        executor.onEnterDegradedMode = { degraded++ }
        // With a cap of 2, the first skip and the restart use it up, so the reload that follows is
        // turned into degraded mode.
        val config = WatchdogConfig(maxRecoveriesPerHour = 2)

        assertTrue(executor.execute(incident(IncidentType.MEDIA_STUCK, RecoveryAction.SKIP_CURRENT_ITEM), config).success)
        // Repeated at once, the skip falls inside its cooldown, so it fails and the skip callback
        // is not run again.
        assertFalse(executor.execute(incident(IncidentType.MEDIA_STUCK, RecoveryAction.SKIP_CURRENT_ITEM), config).success)
        assertEquals(1, skips)

        executor.execute(incident(IncidentType.PLAYLIST_STUCK, RecoveryAction.RESTART_PLAYBACK), config)
        val capped = executor.execute(incident(IncidentType.UI_FROZEN, RecoveryAction.RELOAD_PLAYLIST), config)
        assertEquals(RecoveryAction.ENTER_DEGRADED_MODE, capped.action)
        assertEquals(1, degraded)
        // Only the two recoveries that ran are listed; the refused skip and the capped reload add
        // none.
        assertEquals(2, executor.getRecentRecoveries().size)
    }

    @Test
    fun rebootRecoveryRunsOnlyTheSuStandIn() = runBlocking {
        // The first su on PATH must be the stand-in, which records the command and runs nothing.
        val before = PlayerHost.suCommands().size

        executor.activityContext = app
        executor.execute(incident(IncidentType.APP_CRASH, RecoveryAction.REBOOT_DEVICE), WatchdogConfig(rebootAllowed = true))

        // The command may show up after execute returns, so the list is polled up to 50 times at
        // 100 ms, 5 s in all, stopping once it grows past the count taken before.
        var lines = emptyList<String>()
        for (i in 0 until 50) {
            lines = PlayerHost.suCommands()
            if (lines.size > before) break
            Thread.sleep(100)
        }
        assertTrue(lines.drop(before).single().endsWith("su -c reboot"))
    }
}
