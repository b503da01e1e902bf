package app.runtime

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.os.Looper
import androidx.room.Room
import app.di.module.DatabaseModule
import app.mellatia.native_player.data.local.PlayerDatabase
import app.mellatia.native_player.data.model.PlayerManifest
import app.mellatia.native_player.data.model.ScheduleEngineConfig
import app.mellatia.native_player.data.model.ScheduleRule
import app.supabase.SupabaseApi
import backend.BackendStandIn
import com.google.gson.GsonBuilder
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDevicePolicyManager

/** Schedules, OTA, diagnostics and screenshots, built as ModuleProvider builds them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceManagementTest {
    private val context = RuntimeEnvironment.getApplication()
    private val gson = GsonBuilder().setLenient().serializeNulls().create()
    private val assets = File("target/test-assets/device").apply { mkdirs() }
    private val backend = BackendStandIn.start(0, assets).also { System.setProperty("supabase.url", it.url()) }
    private val db = Room.databaseBuilder(context, PlayerDatabase::class.java, "player_db")
        .addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4).build()
    private val http = OkHttpClient()
    private val api = SupabaseApi(http, gson)
    private val manifestSync = ManifestSyncManager(context, api, db.manifestDao(), db.screenConfigDao(), gson)
    private val identity = DeviceIdentity(context)
    private val telemetry = Telemetry(api, db.pendingPopDao(), db.pendingLogDao(), manifestSync, identity, gson)

    @After
    fun close() {
        backend.stop()
        db.close()
        System.clearProperty("supabase.url")
    }

    /**
     * Reads at most 100 queued logs and takes the code field out of each JSON row; a row without a
     * code gives null.
     */
    private suspend fun logCodes() = db.pendingLogDao().getPending(100).map { gson.fromJson(it.json, Map::class.java)["code"] }

    /** Waits up to 5 s for [count] logs with [code], which are written off the caller's thread. */
    private suspend fun awaitLogs(code: String, count: Int = 1) {
        val until = System.currentTimeMillis() + 5000
        // Polls every 20 ms; the assertion after the loop is exact, so finding more logs with the
        // code than expected also fails.
        while (logCodes().count { it == code } < count && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(count, logCodes().count { it == code })
    }

    /** A zone in which it is now [hour]:30, so rules can be tested at any time of day. */
    private fun zoneAt(hour: Int): String {
        // Minutes since midnight UTC, from 0 to 1439.
        val utc = (System.currentTimeMillis() / 60_000 % 1440).toInt()
        // This is the offset that brings UTC to hour:30, folded into 0..1439 because Kotlin's %
        // keeps a negative sign; at 10:00 UTC (600) and hour 8, 510 - 600 = -90 folds to 1350.
        var offset = ((hour * 60 + 30 - utc) % 1440 + 1440) % 1440
        // Offsets above 14 hours are taken the other way round, so 1350 becomes -90 and every
        // result lies between -09:59 and +14:00.
        if (offset > 14 * 60) offset -= 1440
        // Builds a custom GMT zone id; the example gives GMT-01:30, where it is 08:30 while UTC is
        // 10:00.
        return "GMT%s%02d:%02d".format(if (offset < 0) "-" else "+", Math.abs(offset) / 60, Math.abs(offset) % 60)
    }

    private fun rule(json: String) = gson.fromJson(json, ScheduleRule::class.java)

    @Test
    fun scheduleRulesPickThePlaylistByTimeOfDayHolidayAndMaintenance() = runBlocking {
        // Today's date as seen from the 19:30 zone, used both for the evening rule's active_until
        // and for the holiday date, so both fall on the day the engine sees.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone(zoneAt(19)) }.format(Date())
        val manifest = gson.fromJson(
            """{"version":"1","schedule":[],"commands":[],"config":{},"schedule_rules":[
            {"id":"r1","name":"Morning","type":"daypart","playlist_id":"p-morning","start_time":"06:00","end_time":"12:00"},
            {"id":"r2","name":"Evening","type":"daypart","priority":1,"playlist_id":"p-evening","start_time":"18:00","end_time":"23:00",
             "active_until":"$today"},
            {"id":"r3","name":"Holiday","type":"holiday","playlist_id":"p-holiday","start_time":"00:00","end_time":"00:00"}]}""",
            PlayerManifest::class.java,
        )
        val engine = ScheduleEngine(context, telemetry)
        // Only the schedule_rules of the parsed manifest go to the engine; the time of day comes
        // from the zone set in its config.
        engine.rules = manifest.scheduleRules!!
        // At 08:30 only the 06:00-12:00 morning rule covers the current time.
        engine.config = ScheduleEngineConfig(deviceTimezone = zoneAt(8))
        engine.reevaluate()
        assertEquals("p-morning", engine.activePlaylistId.value)
        // At 19:30 the 18:00-23:00 evening rule applies, since its active_until is today in that
        // same zone.
        engine.config = ScheduleEngineConfig(deviceTimezone = zoneAt(19))
        engine.reevaluate()
        assertEquals("p-evening", engine.activePlaylistId.value)
        assertFalse(engine.maintenanceActive.value)

        // Today is a holiday in that zone: the holiday rule outranks the dayparts and a campaign.
        engine.config = gson.fromJson(
            """{"device_timezone":"${zoneAt(19)}","holiday_calendar":{"id":"fr","name":"FR","country":"FR",
            "holidays":[{"date":"$today","name":"Fête"}]}}""",
            ScheduleEngineConfig::class.java,
        )
        engine.reevaluate()
        assertEquals("p-holiday", engine.activePlaylistId.value)
        engine.rules = engine.rules + rule(
            """{"id":"c1","name":"Sale","type":"campaign","playlist_id":"p-sale","start_time":"2020-01-01T00:00:00","end_time":"2099-01-01T00:00:00"}""")
        engine.reevaluate()
        assertEquals("p-holiday", engine.activePlaylistId.value)

        // A maintenance rule with 00:00-00:00 times outranks the holiday, switches to its own
        // playlist and raises maintenanceActive.
        engine.rules = engine.rules + rule("""{"id":"r4","name":"Works","type":"maintenance","playlist_id":"p-blank","start_time":"00:00","end_time":"00:00"}""")
        engine.reevaluate()
        assertEquals("p-blank", engine.activePlaylistId.value)
        assertTrue(engine.maintenanceActive.value)
        // None of these rules sets enabled, so this checks that each rule parsed from JSON still
        // reads as enabled.
        assertTrue(engine.rules.all { it.enabled })

        // The active rule survives a restart.
        val restarted = ScheduleEngine(context, telemetry)
        // The fresh engine is given no rules and no config, so the playlist and rule id it reports
        // come back only through what the first engine left in the shared context.
        restarted.restoreAfterReboot()
        assertEquals("p-blank", restarted.activePlaylistId.value)
        assertEquals("r4", restarted.activeSchedule.value!!.ruleId)
        // Four matches the changes of active playlist above, to morning, evening, holiday and
        // blank; the campaign left the playlist on the holiday.
        awaitLogs("SCHEDULE_TRANSITION", 4)

        // A non-interruptible rule holds until its end, even against an emergency.
        engine.rules = listOf(rule(
            """{"id":"r5","name":"Hold","type":"daypart","non_interruptible":true,"playlist_id":"p-hold","start_time":"19:00","end_time":"21:00"}"""))
        // The config still puts the engine at 19:30 on a holiday, but the holiday rule is gone, so
        // the 19:00-21:00 hold rule is active before the emergency is added.
        engine.reevaluate()
        engine.rules = engine.rules + rule("""{"id":"r6","name":"Alert","type":"emergency","playlist_id":"p-alert","start_time":"","end_time":""}""")
        engine.reevaluate()
        assertEquals("p-hold", engine.activePlaylistId.value)
    }

    @Test
    fun localSchedulerPlaysTheHighestPriorityEntryNowOrTheDefault() = runBlocking {
        // Schedule times are UTC instants with a Z suffix, taken relative to the current time.
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // at(-1) is an hour ago and at(1) an hour ahead, so e1 and e2 both cover now and e3 starts
        // two hours from now.
        fun at(hours: Int) = utc.format(Date(System.currentTimeMillis() + hours * 3_600_000L))
        val manifest = gson.fromJson(
            """{"version":"1","commands":[],"config":{},"playlist":{"id":"p-default","name":"Main","items":[]},"schedule":[
            {"id":"e1","playlist_id":"p-low","start_time":"${at(-1)}","end_time":"${at(1)}","is_recurring":false,"title":"Low","priority":1},
            {"id":"e2","playlist_id":"p-high","start_time":"${at(-1)}","end_time":"${at(1)}","is_recurring":false,"title":"High","priority":5},
            {"id":"e3","playlist_id":"p-later","start_time":"${at(2)}","end_time":"${at(3)}","is_recurring":false,"title":"Later","priority":9}]}""",
            PlayerManifest::class.java,
        )
        val scheduler = LocalScheduler(context, telemetry)
        scheduler.scope = GlobalScope
        scheduler.schedules = manifest.schedule
        scheduler.defaultPlaylistId = manifest.playlist!!.id
        // Of the two entries covering now, the priority-5 entry wins over the priority-1 one; e3
        // has not started and is the single pending entry.
        scheduler.refreshSchedule()
        assertEquals("p-high", scheduler.activePlaylistIdFlow.value)
        assertEquals(1, scheduler.pendingCount.value)
        awaitLogs("SCHEDULE_ACTIVE")

        // With only the future entry left nothing is active now, so the manifest playlist's id,
        // set as the default, takes over.
        scheduler.schedules = manifest.schedule.takeLast(1)
        scheduler.refreshSchedule()
        assertEquals("p-default", scheduler.activePlaylistIdFlow.value)
    }

    /**
     * Each call builds a new repository over the same DAOs and HTTP client, logging through a
     * LogManager into the pending-log queue that logCodes reads.
     */
    private fun ota(): OtaRepository =
        OtaRepository(context, db.otaStateDao(), db.screenConfigDao(), LogManager(db.pendingLogDao(), gson), http, gson)

    private fun offerUpdate(apk: ByteArray, checksum: String) {
        File(assets, "player-4.apk").writeBytes(apk)
        backend.publishUpdate(
            """{"version_code":4,"version_name":"1.0.5","checksum":"$checksum",
            "apk_url":"${backend.url()}/storage/v1/object/public/player-4.apk"}""",
        )
        // Device owner, so the update is installed silently through a PackageInstaller session.
        Shadow.extract<ShadowDevicePolicyManager>(context.getSystemService(DevicePolicyManager::class.java))
            .setDeviceOwner(ComponentName(context.packageName, "app.mellatia.native_player.receiver.AdminReceiver"))
    }

    @Test
    fun offeredUpdateIsDownloadedVerifiedAndHandedToTheInstaller() = runBlocking {
        // 4096 bytes in a repeating pattern; their real SHA-256 hex digest is offered as the
        // checksum, so verification is expected to pass.
        val apk = ByteArray(4096) { (it * 7).toByte() }
        offerUpdate(apk, MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) })
        val repo = ota()
        // The runner returns the offered update, here with version code 4.
        assertEquals(4, OtaCheckRunner(repo).run()!!.versionCode)

        // The OTA state row records where the verified APK was staged, and the staged file must
        // hold exactly the offered bytes.
        val staged = File(db.otaStateDao().get()!!.pendingApkPath!!)
        assertTrue(staged.readBytes().contentEquals(apk))
        // The stability flag is set once the install begins; the rollback check below sets it
        // again by hand together with a pre-install version.
        assertTrue(repo.prefs.getBoolean("pending_stability_check", false))
        // Exactly one PackageInstaller session exists, and it was opened for this app's own
        // package.
        val session = context.packageManager.packageInstaller.allSessions.single()
        assertEquals(context.packageName, session.appPackageName)

        // A crash while the build that began the install still runs (it failed) rolls nothing back.
        context.getSharedPreferences("crash_data", 0).edit()
            .putLong(OtaRepository.KEY_LAST_CRASH, System.currentTimeMillis() + 1000).commit()
        // The crash time written above lies a second ahead of now, so it cannot predate the
        // install; the session count and the kept APK show no rollback started.
        repo.checkPostInstallStability("boot")
        assertEquals(1, context.packageManager.packageInstaller.allSessions.size)
        assertTrue(staged.exists())
        // A crash after the update ran (another build than the one that began it) rolls back to the APK kept before it.
        repo.prefs.edit().putBoolean("pending_stability_check", true).putString("pre_install_version", "1.0.3").commit()
        repo.checkPostInstallStability("boot")
        // The rollback opens a second installer session and queues the OTA_ROLLBACK_INSTALLING
        // log.
        assertEquals(2, context.packageManager.packageInstaller.allSessions.size)
        assertTrue("OTA_ROLLBACK_INSTALLING" in logCodes())
    }

    @Test
    fun updateWithBadChecksumIsRefused() = runBlocking {
        offerUpdate("not the release".toByteArray(), "0".repeat(64))
        // A refused update makes run return null and leaves no OTA state row, no installer session
        // and an empty ota_updates directory, which must exist for listFiles to return non-null.
        assertNull(OtaCheckRunner(ota()).run())
        assertNull(db.otaStateDao().get())
        assertTrue(context.packageManager.packageInstaller.allSessions.isEmpty())
        assertTrue(File(context.filesDir, "ota_updates").listFiles()!!.isEmpty())
        assertTrue("OTA_CHECKSUM_MISMATCH" in logCodes())
    }

    @Test
    fun storageDiagnosticsReportRealSizes() = runBlocking {
        // The cache gets 3 MiB of media and 1 MiB of screenshots, so the whole-megabyte sizes are
        // exact: 3, 1 and 4 for the cache as a whole.
        File(context.cacheDir, "media_cache").mkdirs()
        File(context.cacheDir, "media_cache/a1").writeBytes(ByteArray(3 * 1024 * 1024))
        File(context.cacheDir, "screenshots").mkdirs()
        File(context.cacheDir, "screenshots/s.jpg").writeBytes(ByteArray(1024 * 1024))
        val diagnostics = DiagnosticsReporter(context, DeviceHealthCollector(context), telemetry)

        val storage = diagnostics.collectStorage()
        assertEquals(3, storage.mediaCacheSizeMb)
        assertEquals(1, storage.mediaCacheFileCount)
        assertEquals(1, storage.screenshotCacheSizeMb)
        assertEquals(4, storage.cacheSizeMb)
        // The internal total is the filesystem size of filesDir in whole MiB, with integer
        // division dropping any remainder.
        assertEquals(context.filesDir.totalSpace / (1024 * 1024), storage.internalTotalMb)
        // storageToMap gives the media size as a Long under a snake_case key.
        assertEquals(3L, diagnostics.storageToMap(storage)["media_cache_size_mb"])
    }

    @Test
    fun screenshotIsCapturedAndReachesTheBackend() = runBlocking {
        // The screen id set here comes back in the uploaded metadata as screenId.
        manifestSync.screenId = "s1"
        val uploader = ScreenshotUploader(context, db.pendingScreenshotDao(), manifestSync, telemetry, http, gson)
        // A window from an Activity that Robolectric has set up gives capture a real view
        // hierarchy to read.
        uploader.window = Robolectric.buildActivity(Activity::class.java).setup().get().window
        // The capture runs on the main thread, which the test drives.
        val capture = GlobalScope.async(Dispatchers.IO) { uploader.capture("on_demand") }
        // Each idle runs what the capture has posted to the paused main looper, and the loop
        // repeats until the deferred completes; without it the capture would wait forever.
        while (!capture.isCompleted) shadowOf(Looper.getMainLooper()).idle()
        capture.await()

        val sent = backend.received("screenshots").single()
        assertEquals("on_demand", sent["meta"].asJsonObject["trigger"].asString)
        assertEquals("s1", sent["meta"].asJsonObject["screenId"].asString)
        assertNotNull(sent["image_jpeg_base64"].asString)
        // After the successful upload no pending screenshot rows remain.
        assertEquals(0, db.pendingScreenshotDao().getPendingCount())
    }
}
