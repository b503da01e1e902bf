package app.mellatia.native_player

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import app.di.component.SingletonComponentImpl
import app.mellatia.native_player.service.WatchdogService
import app.mellatia.native_player.ui.PairingActivity
import app.mellatia.native_player.ui.PlayerActivity
import app.mellatia.native_player.watchdog.WatchdogOrchestrator
import app.mellatia.player.R
import app.runtime.markAsPaired
import backend.BackendStandIn
import host.PlayerHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The program started as Android starts it: the application, then the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class ProgramStartTest {
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication() as PlayerApp
    private val component = app.generatedComponent() as SingletonComponentImpl
    private lateinit var backend: BackendStandIn
    private lateinit var host: PlayerHost

    @Before
    fun start() {
        backend = BackendStandIn.start(0, folder.newFolder("assets"))
        System.setProperty("supabase.url", backend.url())
        host = PlayerHost()
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("supabase.url")
    }

    @Test
    fun unpairedLaunchShowsTheIssuedCodeAndOpensThePlayerOncePaired() {
        host.launch()
        var shown = ""
        host.runUntil({
            shown = (host.current() as? PairingActivity)?.findViewById<TextView>(R.id.pairing_code_display)?.text?.toString().orEmpty()
            shown.isNotEmpty()
        }, 30_000)
        backend.pair(shown.replace(" ", ""), "s1", "SC1", "Hall")
        host.runUntil({ host.current() is PlayerActivity }, 30_000)
        val pairing = component.pairingManagerProvider.get()
        assertEquals("SC1", runBlocking { pairing.screenConfigDao.get("screen_code") })
        assertEquals("s1", runBlocking { pairing.screenConfigDao.get("screen_id") })
    }

    @Test
    fun pairedLaunchBootsThePlayerWithItsSingletonsInjected() {
        runBlocking { component.pairingManagerProvider.get().markAsPaired("SC1", "s1", null) }
        host.launch()
        host.runUntil({ host.services.size == 2 && backend.received("heartbeats").isNotEmpty() }, 60_000)
        val player = host.current() as PlayerActivity
        assertFalse(app.getSharedPreferences("boot_diagnostics", Context.MODE_PRIVATE).getBoolean("safe_mode", false))
        val orchestrator = host.services.filterIsInstance<WatchdogOrchestrator>().single()
        val service = host.services.filterIsInstance<WatchdogService>().single()
        assertSame(component.syncOrchestratorProvider.get(), player.syncOrchestrator)
        assertSame(player.appSentinel, orchestrator.appSentinel)
        assertSame(player.recoveryExecutor, orchestrator.recoveryExecutor)
        assertSame(player.telemetry, service.telemetry)
        assertSame(player.deviceMonitor, service.deviceMonitor)
    }

    @Test
    fun crashIsRecordedAndItsAlarmRelaunchesThePlayer() {
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val crash = app.getSharedPreferences("crash_data", Context.MODE_PRIVATE)
        assertEquals("boom", crash.getString("last_crash_message", null))
        assertTrue(crash.getBoolean("flush_pending_on_restart", false))

        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        alarm.operation!!.send()
        host.runUntil({ host.current() is PlayerActivity }, 10_000)
        assertTrue(host.current()!!.intent.getBooleanExtra("crash_recovery", false))
    }

    @Test
    fun bootCompletedStartsThePlayer() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        host.runUntil({ host.current() is PlayerActivity }, 10_000)
        assertTrue(host.current()!!.intent.getBooleanExtra("reschedule_daily_restart", false))
    }
}
