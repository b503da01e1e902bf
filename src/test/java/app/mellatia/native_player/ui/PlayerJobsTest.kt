/*
 * Runs the whole player under Robolectric, driven by PlayerHost, against a BackendStandIn HTTP
 * server. The server's URL reaches SupabaseApi through the supabase.url system property. start()
 * writes three small PNG assets for the server to serve, and stop() shuts down the host and the
 * server and clears the property. Most tests publish a manifest for screen SC1, mark the device
 * paired and run until playback starts. They then act on the player or the server and check the
 * effect through views, DAOs, shared preferences, ShadowLog messages or the requests the server
 * recorded.
 */
package app.mellatia.native_player.ui

import android.app.ActivityManager
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.UserManager
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsetsController
import android.widget.FrameLayout
import android.widget.TextView
import app.di.component.SingletonComponentImpl
import app.mellatia.native_player.PlayerApp
import app.mellatia.native_player.service.WatchdogService
import app.mellatia.native_player.watchdog.Incident
import app.mellatia.native_player.watchdog.IncidentSeverity
import app.mellatia.native_player.watchdog.IncidentType
import app.mellatia.native_player.watchdog.RecoveryAction
import app.mellatia.native_player.watchdog.WatchdogConfig
import app.mellatia.native_player.watchdog.WatchdogOrchestrator
import app.mellatia.native_player.data.local.StagedManifestEntity
import app.mellatia.player.R
import app.playback.PlaybackState
import app.playback.TransitionType
import app.runtime.markAsPaired
import app.sync.SyncPhase
import app.sync.copy
import backend.BackendStandIn
import host.PlayerHost
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The program started as Android starts it, and the player's jobs, each run from the launcher
 * against the backend stand-in. The app's classes are instrumented so that their clock is the one
 * the host moves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app."])
class PlayerJobsTest {
    /**
     * Holds the served assets and is deleted after each test.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication() as PlayerApp
    /**
     * The concrete component exposes the providers, so tests can reach the same singletons the
     * activities and services are given.
     */
    private val component = app.generatedComponent() as SingletonComponentImpl
    private lateinit var backend: BackendStandIn
    private lateinit var host: PlayerHost

    @Before
    fun start() {
        val assets = folder.newFolder("assets")
        // Each asset is a blank 64×48 PNG, so there is real image data to download and decode.
        for (name in listOf("a1.png", "a2.png", "a3.png")) ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", File(assets, name))
        backend = BackendStandIn.start(0, assets)
        // SupabaseApi reads supabase.url when it is built, and a system property overrides
        // backend.properties. So this must be set before the host creates any client.
        System.setProperty("supabase.url", backend.url())
        host = PlayerHost()
    }

    @After
    fun stop() {
        // Its watchdogs would otherwise go on, and their alarms fire, in the next test.
        host.shutdown()
        backend.stop()
        // Cleared so a later test falls back to backend.properties unless it sets the URL again.
        System.clearProperty("supabase.url")
    }

    /**
     * Builds one playlist item. asset_id is the file name without its extension, and the URL
     * points at the server's public storage path. For example, item(1, "a2.png") gives id "i1",
     * asset_id "a2" and position 1. checksum is null and file_size is 0.
     */
    private fun item(i: Int, name: String) =
        """{"id":"i$i","asset_id":"${name.substringBefore('.')}","type":"image","url":"${backend.url()}/storage/v1/object/public/$name",
           "file_size":0,"checksum":null,"duration_ms":5000,"position":$i,"name":"$name"}"""

    /**
     * The config text is inserted inside the config braces, and extra is pasted after them, so it
     * must start with a comma and adds top-level keys. The items are numbered by their index in
     * names.
     */
    private fun publish(version: String = "1", orientation: String = "landscape", config: String = "", extra: String = "", names: List<String> = listOf("a1.png", "a2.png")) {
        backend.publishManifest("SC1", """{"version":"$version","screen":{"id":"s1","name":"Hall","code":"SC1",
            "orientation":"$orientation","language":"fr","weather_enabled":false},
            "playlist":{"id":"p1","name":"Main","updated_at":"2025-01-01","items":[${names.mapIndexed { i, name -> item(i, name) }.joinToString(",")}]},
            "schedule":[],"commands":[],"config":{$config}$extra}""")
    }

    /**
     * The cast throws if another activity, such as pairing, is in front.
     */
    private fun player() = host.current() as PlayerActivity

    /** Starts paired to SC1 and runs until the player plays. */
    private fun bootPaired(): PlayerActivity {
        // Pairing is stored before launch, so the launcher goes straight to the player and not to
        // the pairing screen.
        runBlocking { component.pairingManagerProvider.get().markAsPaired("SC1", "s1", null) }
        host.launch()
        host.runUntil({ (host.current() as? PlayerActivity)?.engine?.state?.value == PlaybackState.PLAYING }, 60_000)
        return player()
    }

    /**
     * True if any message logged under the tag contains the text.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /**
     * Waits until the pairing screen shows seven characters and returns them with spaces removed.
     * The expiry test expects six characters once the spaces are gone.
     */
    private fun shownCode(): String {
        var shown = ""
        host.runUntil({
            shown = (host.current() as? PairingActivity)?.findViewById<TextView>(R.id.pairing_code_display)?.text?.toString().orEmpty()
            shown.length == 7
        }, 30_000)
        return shown.replace(" ", "")
    }

    @Test
    fun unpairedLaunchShowsTheIssuedCodeAndOpensThePlayerOncePaired() {
        host.launch()
        // The server pairs the code read from the screen, and the player should notice it and
        // switch activities.
        backend.pair(shownCode(), "s1", "SC1", "Hall")
        host.runUntil({ host.current() is PlayerActivity }, 30_000)
        val pairing = component.pairingManagerProvider.get()
        // Pairing must have stored both the screen code and the screen id in screen_config.
        assertEquals("SC1", runBlocking { pairing.screenConfigDao.get("screen_code") })
        assertEquals("s1", runBlocking { pairing.screenConfigDao.get("screen_id") })
    }

    @Test
    fun pairedLaunchBootsThePlayerWithItsSingletonsInjected() {
        runBlocking { component.pairingManagerProvider.get().markAsPaired("SC1", "s1", null) }
        host.launch()
        // Waits for two running services and at least one heartbeat, so the boot has gone past its
        // first phases.
        host.runUntil({ host.services.size == 2 && backend.received("heartbeats").isNotEmpty() }, 60_000)
        assertFalse(app.getSharedPreferences("boot_diagnostics", Context.MODE_PRIVATE).getBoolean("safe_mode", false))
        val orchestrator = host.services.filterIsInstance<WatchdogOrchestrator>().single()
        val service = host.services.filterIsInstance<WatchdogService>().single()
        // assertSame checks identity, not equality. The activity and both services must share the
        // same singleton instances.
        assertSame(component.syncOrchestratorProvider.get(), player().syncOrchestrator)
        assertSame(player().appSentinel, orchestrator.appSentinel)
        assertSame(player().recoveryExecutor, orchestrator.recoveryExecutor)
        assertSame(player().telemetry, service.telemetry)
        assertSame(player().deviceMonitor, service.deviceMonitor)
    }

    @Test
    fun crashIsRecordedAndItsAlarmRelaunchesThePlayer() {
        // Calls the installed default handler directly, as an uncaught crash would. It must record
        // the message and set the flush flag before the test reads crash_data.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val crash = app.getSharedPreferences("crash_data", Context.MODE_PRIVATE)
        assertEquals("boom", crash.getString("last_crash_message", null))
        assertTrue(crash.getBoolean("flush_pending_on_restart", false))

        // The host fires the relaunch alarm when the clock reaches it.
        host.runUntil({ host.current() is PlayerActivity }, 10_000)
        // The relaunched activity's intent tells the player that it comes from crash recovery.
        assertTrue(player().intent.getBooleanExtra("crash_recovery", false))
    }

    @Test
    fun bootCompletedStartsThePlayer() {
        // A boot-completed start must open the player with the flag that reschedules the daily
        // restart.
        host.boot()
        host.runUntil({ host.current() is PlayerActivity }, 10_000)
        assertTrue(player().intent.getBooleanExtra("reschedule_daily_restart", false))
    }

    @Test
    fun expiredCodeIsRenewedAndAnAlreadyPairedDeviceGoesOn() {
        host.launch()
        val first = shownCode()
        // After the server expires the first code, the screen must show a new six-character code
        // that differs from the first. The let handles a missing view as null.
        backend.expire(first)
        host.runUntil({ (host.current() as? PairingActivity)?.findViewById<TextView>(R.id.pairing_code_display)?.text?.toString()?.replace(" ", "").let { it != null && it.length == 6 && it != first } }, 30_000)
        // Pairs the renewed code, which shownCode returns once it is shown.
        backend.pair(shownCode(), "s1", "SC1", "Hall")
        // Pairing asked for again: the stand-in answers that this device is paired.
        app.startActivity(Intent(app, PairingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        host.runUntil({ host.current() is PlayerActivity }, 30_000)
        // The device is sent back to pairing while already paired. It must skip to the player and
        // keep its stored screen id.
        assertTrue(logged("PairingActivity", "Device already paired to screen: s1"))
        assertEquals("s1", runBlocking { component.pairingManagerProvider.get().screenConfigDao.get("screen_id") })
    }

    @Test
    fun failingPhaseEntersSafeModeAndRecordsWhy() {
        runBlocking {
            component.pairingManagerProvider.get().markAsPaired("SC1", "s1", null)
            // A staged manifest left ready by an interrupted activation, whose JSON is damaged.
            component.playerDatabaseProvider.get().stagedManifestDao().upsert(StagedManifestEntity(json = "{\"version\":", version = "2", state = "READY"))
        }
        host.launch()
        host.runUntil({ logged("PlayerActivity", "All boot phases completed") }, 60_000)
        val diagnostics = app.getSharedPreferences("boot_diagnostics", Context.MODE_PRIVATE)
        // The boot still reaches "All boot phases completed" after the damaged staged manifest
        // fails to parse. It records phase index 2 and an error string starting with Gson's
        // exception name.
        assertEquals(2, diagnostics.getInt("last_failed_phase", -1))
        assertTrue(diagnostics.getString("last_phase_error", "")!!.startsWith("JsonSyntaxException"))
    }

    @Test
    fun activeManifestFeedsTheEngineWithItsOrientationCommandsAndSchedule() {
        // Queued before the boot, so the first command fetch after startup finds it. A level of
        // 100 should set the maximum music volume.
        backend.queueCommand("SC1", """{"id":"c1","type":"set_volume","payload":{"level":100},"created_at":"2025-01-01T00:00:00"}""")
        publish(orientation = "portrait", extra = ""","schedule_rules":[]""")
        val player = bootPaired()
        // The manifest's portrait orientation, its playlist and the hidden idle view show that the
        // active manifest reached both the engine and the local scheduler.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.requestedOrientation)
        assertEquals(View.GONE, player.findViewById<View>(R.id.idle_view).visibility)
        assertEquals("p1", player.engine!!.uiState.value.playlistId)
        assertEquals("p1", player.localScheduler.defaultPlaylistId)
        // The volume is checked only once the server has an "executed" ack, so the command has run
        // by then.
        host.runUntil({ backend.received("acks").any { it.get("p_status").asString == "executed" } }, 20_000)
        val audio = app.getSystemService(AudioManager::class.java)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test
    fun noContentAfterFifteenSecondsIsFetchedDirectly() {
        // Nothing is published here, so the boot's sync cycles find no manifest.
        runBlocking { component.pairingManagerProvider.get().markAsPaired("SC1", "s1", null) }
        host.launch()
        // Published once the boot's two sync cycles (the poll loop's and the forced one) found none.
        host.runUntil({ ShadowLog.getLogsForTag("SyncOrchestrator").count { "returned null" in it.msg } >= 2 }, 30_000)
        publish()
        // After publishing, the player must fetch the manifest directly, outside the sync, and
        // then reach PLAYING.
        host.runUntil({ logged("PlayerActivity", "EMERGENCY: Direct fetch succeeded") }, 30_000)
        host.runUntil({ player().engine?.state?.value == PlaybackState.PLAYING }, 10_000)
    }

    @Test
    fun positionIsSavedOnPauseAndRestoredOnTheNextStart() {
        publish()
        val player = bootPaired()
        // Moves to item 1 and lets the host run, so that pausing saves the position.
        player.engine!!.skipTo(1)
        host.runFor(1_000)
        // Starting a new PlayerActivity pauses the old one. The test waits until a different
        // instance plays, then checks that the saved row and the new engine are both at index 1.
        app.startActivity(Intent(app, PlayerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        host.runUntil({ host.current() !== player && (host.current() as PlayerActivity).engine?.state?.value == PlaybackState.PLAYING }, 60_000)
        val saved = runBlocking { component.playerDatabaseProvider.get().playbackStateDao().get() }!!
        assertEquals(1, saved.currentIndex)
        assertEquals(1, player().engine!!.currentIndex)
    }

    @Test
    fun offlineResumePlaysTheCachedManifest() {
        publish()
        val player = bootPaired()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Null capabilities make the active network look offline to the player.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        player.engine!!.pause()
        player.onResume()
        // The two items come from publish's default names. Offline, the player must resume from
        // its cached manifest with streaming turned off.
        host.runUntil({ logged("PlayerActivity", "OFFLINE_RESUME: Cached manifest found with 2 items") }, 5_000)
        assertFalse(player.engine!!.settings.enableStreaming)
    }

    @Test
    fun syncStartsOnBootOnNetworkReturnAndOnResume() {
        publish()
        val player = bootPaired()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Fires onAvailable on every registered network callback, as a returning network would.
        // onResume then adds the third trigger.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        player.onResume()
        host.runFor(500)
        // Each trigger logs SYNC_START_REQUESTED with its reason. All three reasons must appear
        // among those entries.
        val reasons = player.syncOrchestrator.stateStore.logEntries.map { it.toString() }.filter { "SYNC_START_REQUESTED" in it }
        for (reason in listOf("phase2_boot", "network_available", "activity_resume")) assertTrue(reason, reasons.any { reason in it })
    }

    @Test
    fun downloadOverlayShowsTheAssetDownloadThenReady() {
        publish()
        val player = bootPaired()
        // Once the boot's own sync and cache sweep are over. When the playback's cache-through and
        // the sync download an asset at once, the one that loses the rename of the shared temp file
        // retries it two real seconds later; phase 3, which starts the sweep, waits for the sync.
        host.runUntil({ logged("Telemetry", "SYNC_TXN_COMMIT") && logged("SyncStateStore", "Integrity scan complete") }, 60_000)
        val overlay = player.findViewById<View>(R.id.download_overlay)
        val status = player.findViewById<TextView>(R.id.download_status_text)
        val store = player.syncOrchestrator.stateStore
        // The player's own sync cycles set the phase too, one a minute: the states below are set
        // once the next cycle has ended and none runs, so that nothing else overwrites them.
        fun logs(vararg texts: String) = store.logEntries.count { entry -> texts.all { it in entry.toString() } }
        // Counts the cycles started so far. The wait below needs a newer cycle to start and every
        // started cycle to end, either completed or failed.
        val started = logs("message=SYNC_STARTED", "details={screen_code=")
        host.runUntil({
            val cycles = logs("message=SYNC_STARTED", "details={screen_code=")
            cycles > started && logs("Sync completed in") + logs("Sync failed") >= cycles
        }, 120_000)
        store.setPhase(SyncPhase.DOWNLOADING_ASSETS)
        // 1 of 2 assets should show as "1 / 2 assets" on the overlay, and 0.5f is the half-way
        // progress.
        store.updateState { it.copy(downloadProgress = 0.5f, totalAssets = 2, downloadedAssets = 1) }
        player.assetCache.assetName.value = "a2.png"
        // A prefetch of the player's own may show the overlay too: the counts are the sync's.
        val count = player.findViewById<TextView>(R.id.download_asset_count_text)
        host.runUntil({ overlay.visibility == View.VISIBLE && status.text.toString() == "MISE À JOUR" && count.text.toString() == "1 / 2 assets" }, 2_000)
        // A progress of 1f must show as "100%".
        store.updateState { it.copy(downloadProgress = 1f, downloadedAssets = 2) }
        host.runUntil({ player.findViewById<TextView>(R.id.download_percent_text).text.toString() == "100%" }, 2_000)
        // Going back to IDLE first shows the ready text, and then the overlay hides.
        store.setPhase(SyncPhase.IDLE)
        host.runUntil({ status.text.toString() == "✓ PRÊT" }, 10_000)
        host.runUntil({ overlay.visibility == View.GONE }, 10_000)
    }

    @Test
    fun wallInfoCropsThePrimaryZoneAndALayoutFillsTheSplitContainer() {
        // The wall is two columns by one row, and this screen is at position_x 1, the right-hand
        // column.
        backend.publishWall("s1", """[{"wall_id":"w1","wall_name":"Lobby","columns":2,"rows":1,"position_x":1,"position_y":0,"playlist_id":null}]""")
        // A split_2 layout with two zones. The first zone's item has its id key renamed to
        // media_id.
        backend.publishLayout("s1", """{"id":"l1","name":"Two","preset":"split_2","zones":[{"index":0,"items":[${item(0, "a1.png").replace("\"id\"", "\"media_id\"")}]},{"index":1,"items":[]}]}""")
        publish()
        val player = bootPaired()
        val zone = player.findViewById<View>(R.id.zone_primary)
        // A scale of 2 stretches the primary zone across both columns. The check below accepts any
        // translationX within one zone width of -width, which shifts the right half into view.
        host.runUntil({ zone.scaleX == 2f }, 10_000)
        assertEquals(-zone.width.toFloat().coerceAtLeast(0f), zone.translationX, zone.width.toFloat())
        val split = player.findViewById<FrameLayout>(R.id.split_container)
        // Once the layout arrives, the split container holds one child per zone and the primary
        // zone is hidden.
        host.runUntil({ split.visibility == View.VISIBLE && split.childCount == 2 }, 10_000)
        assertEquals(View.GONE, zone.visibility)
    }

    @Test
    fun scheduleRulesSwitchThePlaylistAndMaintenancePausesIt() {
        // An unrecurring event for playlist p2, covering 00:00 to 23:59, with a3 as its only item.
        val p2 = """{"id":"e1","playlist_id":"p2","start_time":"00:00","end_time":"23:59","recurrence":null,"is_recurring":false,
            "title":"Alert","priority":1,"playlist_items":[${item(0, "a3.png")}]}"""
        // extra adds this event and a daypart rule for p2. Both are expected to move playback from
        // p1 to p2.
        publish(extra = ""","schedule":[$p2],"schedule_rules":[{"id":"r1","name":"Alert","type":"daypart","playlist_id":"p2","start_time":"00:00","end_time":"23:59"}]""")
        val player = bootPaired()
        // The schedule engine starts in phase 3, which waits for phase 2's sync cycle: its I/O takes
        // real time, while each step of the host runs its clock 50 ms for 5 real ms.
        host.runUntil({ player.engine!!.uiState.value.playlistId == "p2" }, 60_000)
        // Once the boot's transaction has committed v1, which would otherwise activate it again.
        host.runUntil({ logged("Telemetry", "SYNC_TXN_COMMIT") }, 60_000)
        // Version 2 keeps only a1 and replaces the rules with an all-day maintenance rule.
        // forceSync makes the player take it up without waiting for the next cycle.
        publish(version = "2", names = listOf("a1.png"), extra = ""","schedule_rules":[{"id":"r2","name":"Works","type":"maintenance","playlist_id":"p1","start_time":"00:00","end_time":"23:59"}]""")
        player.syncOrchestrator.let { runBlocking { it.forceSync() } }
        // Maintenance mode must show the idle view and pause the engine.
        host.runUntil({ player.isMaintenanceMode }, 20_000)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.idle_view).visibility)
        assertEquals(PlaybackState.PAUSED, player.engine!!.state.value)
    }

    @Test
    fun completedItemsAndLogsAreFlushedToTheBackend() {
        // The report intervals are set to 5 seconds, so pops and logs are sent within the wait.
        publish(config = """"pop_report_interval_s":5,"log_upload_interval_s":5""")
        bootPaired()
        host.runUntil({ backend.received("pops").isNotEmpty() && backend.received("logs").isNotEmpty() }, 60_000)
        // The first proof-of-play entry must name playlist p1 and report success.
        val entry = backend.received("pops").first().getAsJsonArray("entries").first().asJsonObject
        assertEquals("p1", entry.get("playlist_id").asString)
        assertEquals("success", entry.get("status").asString)
    }

    @Test
    fun heartbeatCarriesPlaybackAndSyncStateAndPendingCommandsFetchTheManifest() {
        // A 5-second heartbeat makes several beats fall inside the wait.
        publish(config = """"heartbeat_interval_s":5""")
        bootPaired()
        // Early beats may have a null current item. The test keeps the last beat that names one,
        // and that beat must carry the playlist, one of the two item ids and a sync phase.
        host.runUntil({ backend.received("heartbeats").any { it.get("p_current_item_id")?.isJsonNull == false } }, 30_000)
        val beat = backend.received("heartbeats").last { it.get("p_current_item_id")?.isJsonNull == false }
        assertEquals("p1", beat.get("p_active_playlist_id").asString)
        assertTrue(beat.get("p_current_item_id").asString in listOf("i0", "i1"))
        assertFalse(beat.get("p_sync_phase").isJsonNull)
        // A command queued on the server should show up in the next heartbeat answer as pending.
        backend.queueCommand("SC1", """{"id":"c9","type":"upload_logs","payload":null,"created_at":"2025-01-01T00:00:00"}""")
        host.runUntil({ logged("Heartbeat", "Server reports pending commands") }, 60_000)
    }

    @Test
    fun laterBootPhasesRunTheirTasks() {
        // Crash and dirty-shutdown records are written before boot, so the later phases have a
        // report to send and a flush to clear.
        app.getSharedPreferences("crash_data", Context.MODE_PRIVATE).edit()
            .putString("last_crash_message", "boom").putLong("last_crash_time", System.currentTimeMillis())
            .putBoolean("flush_pending_on_restart", true).commit()
        app.getSharedPreferences("power_recovery", Context.MODE_PRIVATE).edit().putBoolean("dirty_shutdown", true).commit()
        // A volume_level of 50 should give half the maximum volume with integer division. For
        // example, a maximum of 15 gives 7.
        publish(config = """"volume_level":50""")
        bootPaired()
        host.runUntil({ logged("PlayerActivity", "All boot phases completed") }, 60_000)
        host.runFor(1_000)
        assertFalse(app.getSharedPreferences("crash_data", Context.MODE_PRIVATE).getBoolean("flush_pending_on_restart", true))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.getBooleanExtra("daily_restart", false) })
        // A log may still be queued in pending_logs or already sent, so both places are searched
        // together.
        val logs = runBlocking { component.playerDatabaseProvider.get().pendingLogDao().getPending() }.joinToString { it.json } + backend.received("logs")
        for (code in listOf("DIRTY_SHUTDOWN", "HARDENING_AUDIT")) assertTrue(code, code in logs)
        assertTrue(logged("Player.CRASH", "CRASH_REPORT"))
        assertTrue(logged("HdmiCEC", "HDMI-CEC available=false") && logged("SyncStateStore", "Integrity scan complete"))
        // The later phases must also have started the periodic screenshot job.
        assertTrue(player().screenshotService.captureJob!!.isActive)
        val audio = app.getSystemService(AudioManager::class.java)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    /**
     * payload and expiresAt are pasted in as raw JSON, so a date must come with its own quotes, as
     * the expiry test passes it.
     */
    private fun command(id: String, type: String, payload: String = "null", expiresAt: String = "null") =
        backend.queueCommand("SC1", """{"id":"$id","type":"$type","payload":$payload,"created_at":"2025-01-01T00:00:00","expires_at":$expiresAt}""")

    /**
     * The status of the last ack for this command id, or null if there is none yet.
     */
    private fun ack(id: String) = backend.received("acks").lastOrNull { it.get("p_command_id").asString == id }?.get("p_status")?.asString

    @Test
    fun queuedCommandsOfEachKindActOnThePlayerAndAreAcknowledged() {
        publish(config = """"heartbeat_interval_s":5""")
        val player = bootPaired()
        // The counts are taken before queueing, so only the increase caused by these commands is
        // checked.
        val syncs = player.syncOrchestrator.stateStore.logEntries.count { "Force sync triggered" in it.toString() }
        val reboots = PlayerHost.suCommands().size
        command("c1", "pause")
        command("c2", "set_brightness", """{"level":40}""")
        command("c3", "update_tags", """{"tags":["lobby","north"],"group":"g1"}""")
        command("c4", "force_sync")
        command("c5", "storage_diagnostics")
        command("c6", "reboot")
        // All six acks must read "executed". runFor then gives the effects time to reach the views
        // and services.
        host.runUntil({ (1..6).all { ack("c$it") == "executed" } }, 60_000)
        host.runFor(2_000)
        assertEquals(PlaybackState.PAUSED, player.engine!!.state.value)
        // A level of 40 becomes a window brightness of 0.4f.
        assertEquals(0.4f, player.window.attributes.screenBrightness)
        // The tag list is stored joined by commas, and the group is stored as given.
        assertEquals("lobby,north", player.deviceIdentity.readValue("device_tags"))
        assertEquals("g1", player.deviceIdentity.readValue("device_group"))
        assertTrue(player.syncOrchestrator.stateStore.logEntries.count { "Force sync triggered" in it.toString() } > syncs)
        val logs = runBlocking { component.playerDatabaseProvider.get().pendingLogDao().getPending() }.joinToString { it.json } + backend.received("logs")
        assertTrue("CMD_STORAGE_DIAG" in logs)
        // Exactly one new root command must run, and it must end with "su -c reboot".
        assertTrue(PlayerHost.suCommands().drop(reboots).single().endsWith("su -c reboot"))
    }

    @Test
    fun expiredCommandIsNotRunAndARefusedPayloadFails() {
        publish(config = """"heartbeat_interval_s":5""")
        val player = bootPaired()
        // The expiry date is in the past, so c1 must be acked "expired" and playback must keep
        // running.
        command("c1", "pause", expiresAt = "\"2020-01-01T00:00:00\"")
        // clear_asset with an empty payload must be refused and acked "failed".
        command("c2", "clear_asset", """{}""")
        host.runUntil({ ack("c1") != null && ack("c2") == "failed" }, 60_000)
        assertEquals("expired", ack("c1"))
        assertEquals(PlaybackState.PLAYING, player.engine!!.state.value)
    }

    @Test
    fun unenrollGoesBackToPairingWithTheStoredPairingCleared() {
        publish(config = """"heartbeat_interval_s":5""")
        bootPaired()
        command("c1", "unenroll")
        host.runUntil({ ack("c1") == "executed" }, 60_000)
        // Unenroll must lead back to a pairing screen that shows a code. The stored screen_code
        // reads as an empty string, not null.
        shownCode()
        assertEquals("", runBlocking { component.pairingManagerProvider.get().screenConfigDao.get("screen_code") })
    }

    @Test
    fun watchdogIsFedAndItsRecoveriesReachThePlayer() = runBlocking {
        publish()
        val player = bootPaired()
        host.runUntil({ logged("PlayerActivity", "All boot phases completed") }, 60_000)
        host.runFor(3_000)
        // After the boot phases the sentinels must have been fed: the activity is alive, frames
        // were rendered, the playlist is known and a sync succeeded.
        assertTrue(player.appSentinel.isActivityAlive && player.renderSentinel.frameCount > 0)
        assertEquals("p1", player.playbackSentinel.currentSnapshot.playlistId)
        assertTrue(player.syncSentinel.lastSuccessfulSync > 0)

        fun incident(action: RecoveryAction) = Incident(type = IncidentType.MEDIA_STUCK, severity = IncidentSeverity.WARNING,
            message = "test", sentinel = "test", recoveryAction = action)
        // With two items, skipping moves to (index + 1) % 2. For example, index 1 wraps to 0.
        val index = player.engine!!.currentIndex
        player.recoveryExecutor.execute(incident(RecoveryAction.SKIP_CURRENT_ITEM), WatchdogConfig())
        host.runFor(500)
        assertEquals((index + 1) % 2, player.engine!!.currentIndex)
        // Degraded mode must turn off transitions.
        player.recoveryExecutor.execute(incident(RecoveryAction.ENTER_DEGRADED_MODE), WatchdogConfig())
        assertEquals(TransitionType.NONE, player.engine!!.settings.transitionType)
        // Restarting the activity must schedule an alarm whose intent targets PlayerActivity.
        player.recoveryExecutor.execute(incident(RecoveryAction.RESTART_ACTIVITY), WatchdogConfig())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.component?.className == PlayerActivity::class.java.name })
    }

    @Test
    fun kioskLocksTheDeviceOwnerScreenAndBlocksItsKeys() {
        // The device is made owner before boot, so the kiosk can lock the task and set user
        // restrictions.
        host.makeDeviceOwner()
        publish()
        val player = bootPaired()
        val am = app.getSystemService(ActivityManager::class.java)
        assertEquals(3, player.kioskManager.kioskLevel)
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, am.lockTaskModeState)
        assertTrue(app.getSystemService(UserManager::class.java).hasUserRestriction(UserManager.DISALLOW_FACTORY_RESET))

        // onKeyDown returning true means the HOME key is consumed.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_HOME, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)))
        player.onBackPressed()
        assertFalse(player.isFinishing)
        // The bar behavior is reset by hand. Regaining focus must put back swipe-only transient
        // bars.
        player.window.insetsController!!.systemBarsBehavior = WindowInsetsController.BEHAVIOR_DEFAULT
        player.onWindowFocusChanged(true)
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, player.window.insetsController!!.systemBarsBehavior)

        // Turning the kiosk off must leave lock task mode and mark the kiosk inactive.
        player.onKioskToggle(false)
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.lockTaskModeState)
        assertFalse(player.kioskManager.kioskActive)
    }

    @Test
    fun cleanShutdownIsReadOnTheNextStartAndAMissingOneIsReported() {
        publish()
        val first = bootPaired()
        // The first boot is counted as clean. finish() then closes this player in an orderly way.
        host.runUntil({ logged("PowerRecovery", "Clean boot #1") }, 60_000)
        first.finish()
        // Remembers the current activity and waits for a different PlayerActivity to take the
        // front.
        fun startAgain(): PlayerActivity {
            val before = host.current()
            app.startActivity(Intent(app, PlayerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            host.runUntil({ host.current() !== before && host.current() is PlayerActivity }, 10_000)
            return player()
        }
        startAgain()
        // The previous player was finished, so boot #2 is clean as well.
        host.runUntil({ logged("PowerRecovery", "Clean boot #2") }, 60_000)
        // The next start comes while this player still runs, as after a power cut.
        startAgain()
        host.runUntil({ logged("PowerRecovery", "DIRTY SHUTDOWN detected — boot #3") }, 60_000)
    }
}
