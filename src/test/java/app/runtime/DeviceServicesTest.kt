package app.runtime

import android.content.Context
import android.os.Looper
import androidx.room.Room
import app.di.module.DatabaseModule
import app.mellatia.native_player.data.local.PendingPopEntity
import app.mellatia.native_player.data.local.PlayerDatabase
import app.mellatia.native_player.data.local.ScreenConfigEntity
import app.mellatia.native_player.data.model.DeviceCommand
import app.mellatia.native_player.data.model.PopEntry
import app.mellatia.native_player.watchdog.Incident
import app.mellatia.native_player.watchdog.IncidentSeverity
import app.mellatia.native_player.watchdog.IncidentType
import app.mellatia.native_player.watchdog.NetworkSentinel
import app.playback.PlaybackSnapshot
import app.playback.PlaybackState
import app.supabase.SupabaseApi
import backend.BackendStandIn
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app.runtime device services, built as ModuleProvider builds them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val gson = GsonBuilder().setLenient().serializeNulls().create()
    /**
     * These are rebuilt in start for every test, so no state carries over from one test to the
     * next through these objects.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var db: PlayerDatabase
    private lateinit var api: SupabaseApi
    private lateinit var identity: DeviceIdentity
    private lateinit var manifestSync: ManifestSyncManager
    private lateinit var telemetry: Telemetry

    /**
     * Manifest version 7 for screen s1 with playlist p1, no commands and a 15 s heartbeat
     * interval; the heartbeat test publishes it under screen code SC1.
     */
    private val manifest = """{"version":"7","screen":{"id":"s1","name":"Hall","code":"SC1","orientation":"landscape",
        "resolution":null,"language":"fr","weather_enabled":false,"weather_location":null},
        "playlist":{"id":"p1","name":"Main","updated_at":"2025-01-01","items":[]},"schedule":[],"commands":[],
        "config":{"heartbeat_interval_s":15}}"""

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which url() then reports.
        backend = BackendStandIn.start(0, File("target"))
        System.setProperty("supabase.url", backend.url())
        api = SupabaseApi(OkHttpClient(), gson)
        db = Room.databaseBuilder(context, PlayerDatabase::class.java, "player_db")
            .addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4).build()
        identity = DeviceIdentity(context)
        manifestSync = ManifestSyncManager(context, api, db.manifestDao(), db.screenConfigDao(), gson)
        telemetry = Telemetry(api, db.pendingPopDao(), db.pendingLogDao(), manifestSync, identity, gson)
    }

    @After
    fun stop() {
        db.close()
        backend.stop()
        System.clearProperty("supabase.url")
    }

    /** Runs [block] off the main thread while the paused main looper (Dispatchers.Main) is driven. */
    private fun <T> drive(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        // idleFor advances the paused main looper by 50 ms per step, so both posted and delayed
        // main-thread work run while block waits on them.
        while (!result.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // await returns the block's result, or rethrows its failure on the test thread.
        return runBlocking { result.await() }
    }

    /**
     * payload is inserted as raw JSON text; a null expiresAt prints as null inside the template,
     * which gives JSON null rather than a quoted string.
     */
    private fun command(id: String, type: String, payload: String = "null", expiresAt: String? = null): DeviceCommand =
        gson.fromJson("""{"id":"$id","type":"$type","payload":$payload,"created_at":"2025-01-01T00:00:00",
            "expires_at":${expiresAt?.let { "\"$it\"" }}}""", DeviceCommand::class.java)

    /** A RemoteCommandHandler that records each callback; onClearAsset fails like a missing asset. */
    private fun recordingHandler(calls: MutableList<String>) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(RemoteCommandHandler::class.java)
    ) { _, method, args ->
        calls += method.name + (args?.joinToString(",", "(", ")") ?: "")
        // Each call is recorded as the method name followed by its arguments in parentheses, for
        // example onSetVolume(40), or as the bare name when a method takes no arguments and args
        // is null; every call returns null.
        null
    } as RemoteCommandHandler

    private fun acks() = backend.received("acks").map { it["p_command_id"].asString + ":" + it["p_status"].asString }

    /**
     * A queued proof of play is stored as the JSON of a PopEntry for playlist p1.
     */
    private fun pop(itemId: String) = PendingPopEntity(json = gson.toJson(
        PopEntry(itemId = itemId, playlistId = "p1", startedAt = "s", endedAt = "e", actualDurationMs = 10, durationMs = 10, completed = true)))

    @Test
    fun heartbeatCarriesDeviceAndPlaybackFieldsAndPendingCommandsFetchTheManifest() = runBlocking {
        backend.publishManifest("SC1", manifest)
        backend.queueCommand("SC1", """{"id":"c1","type":"pause","payload":null,"created_at":"2025-01-01T00:00:00","expires_at":null}""")
        manifestSync.saveScreenCode("SC1")
        val builder = HeartbeatBuilder(DeviceHealthCollector(context))
        builder.playlistName = "Main"
        builder.playbackSnapshot = PlaybackSnapshot(PlaybackState.PLAYING, "i1", 1, 2, "p1", isVideo = true)
        val heartbeat = Heartbeat(api, manifestSync, builder, NetworkSentinel(context))

        // A single call sends the heartbeat and handles the reply before it returns, which is why
        // the checks below need no waiting.
        heartbeat.sendHeartbeat()

        val sent = backend.received("heartbeats").single()
        assertEquals("SC1", sent["p_screen_code"].asString)
        assertEquals("playing", sent["p_player_state"].asString)
        assertEquals("p1", sent["p_active_playlist_id"].asString)
        assertEquals("i1", sent["p_current_item_id"].asString)
        assertEquals(2, sent["p_playlist_size"].asInt)
        assertEquals("1.0.4", sent["p_app_version"].asString)
        assertTrue(sent["p_os_version"].asString.startsWith("Android"))
        // Extended telemetry arrives as a JSON string inside the body, so it has to be parsed a
        // second time.
        val extended = gson.fromJson(sent["p_extended_telemetry"].asString, JsonObject::class.java)
        assertTrue(extended["is_video"].asBoolean)
        assertEquals("Main", extended["active_playlist_name"].asString)
        // The answer's has_pending_commands made it fetch and keep the manifest with the command.
        assertEquals("c1", manifestSync.manifest.value!!.commands.single().id)
        // The fetched manifest is stored in Room, and its screen id s1 is written into the screen
        // config.
        assertEquals("7", db.manifestDao().getCurrent()!!.version)
        assertEquals("s1", db.screenConfigDao().get("screen_id"))
        assertEquals(0, heartbeat.failureCount)

        backend.stop()
        heartbeat.sendHeartbeat()
        assertEquals(1, heartbeat.failureCount)
    }

    @Test
    fun logsAndProofsOfPlayReachTheBackendInBatchesAndLeaveTheQueue() = runBlocking {
        // The stored screen_id, picked up through screenCodeSync, is what the batches below carry
        // as screen_id.
        db.screenConfigDao().set(ScreenConfigEntity("screen_id", "s1"))
        manifestSync.screenCodeSync()
        repeat(3) { telemetry.writeLog("info", "log $it", "TEST", mapOf("n" to it)) }
        db.pendingPopDao().insert(pop("i1"))
        db.pendingPopDao().insert(pop("i2"))

        // forceFlush sends both queues; here each queue fits in a single batch.
        telemetry.forceFlush()

        val logs = backend.received("logs").single()
        assertEquals("s1", logs["screen_id"].asString)
        // Logs arrive in the same order they were written.
        assertEquals(listOf("log 0", "log 1", "log 2"), logs["logs"].asJsonArray.map { it.asJsonObject["message"].asString })
        assertEquals("TEST", logs["logs"].asJsonArray[0].asJsonObject["code"].asString)
        val pops = backend.received("pops").single()
        assertEquals(listOf("i1", "i2"), pops["entries"].asJsonArray.map { it.asJsonObject["item_id"].asString })
        // Rows that were sent are removed from both queues.
        assertTrue(db.pendingLogDao().getPending().isEmpty())
        assertEquals(0, db.pendingPopDao().count())
    }

    @Test
    fun aFlushSendsAtMostOneBatchSizeAtATime() = runBlocking {
        manifestSync.saveScreenCode("SC1")
        manifestSync.screenCodeSync()
        // 201 logs and 101 proofs are each one more than a batch of 200 and a batch of 100.
        repeat(201) { telemetry.writeLog("info", "log $it", "TEST") }
        repeat(101) { db.pendingPopDao().insert(pop("i$it")) }

        telemetry.forceFlush()

        // The flush therefore sends 200 logs and then the last 1, and 100 proofs and then 1.
        assertEquals(listOf(200, 1), backend.received("logs").map { it["logs"].asJsonArray.size() })
        // Without a screen id the screen code stands in for it.
        assertEquals("SC1", backend.received("logs")[0]["screen_id"].asString)
        assertEquals(listOf(100, 1), backend.received("pops").map { it["entries"].asJsonArray.size() })
    }

    @Test
    fun aFailedSendKeepsTheQueueForTheNextFlush() = runBlocking {
        db.screenConfigDao().set(ScreenConfigEntity("screen_id", "s1"))
        manifestSync.screenCodeSync()
        telemetry.writeLog("warn", "kept", "TEST")
        System.setProperty("supabase.url", "http://127.0.0.1:9")
        val offline = Telemetry(SupabaseApi(OkHttpClient(), gson), db.pendingPopDao(), db.pendingLogDao(), manifestSync, identity, gson)

        offline.flushLogs()
        // The failed flush leaves the log in the queue.
        assertEquals(1, db.pendingLogDao().getPending().size)

        // The row that the failed flush kept is sent by the working Telemetry and only then
        // removed.
        telemetry.flushLogs()
        assertEquals("kept", backend.received("logs").single()["logs"].asJsonArray[0].asJsonObject["message"].asString)
        assertTrue(db.pendingLogDao().getPending().isEmpty())
    }

    @Test
    fun commandsAreAcknowledgedDispatchedAndReported() {
        // The recording proxy is set as the listener, so every dispatched command shows up as an
        // entry in calls.
        val executor = CommandExecutor(api, telemetry)
        val calls = mutableListOf<String>()
        executor.listener = recordingHandler(calls)
        val pause = command("c1", "pause")
        // Read without its +05:00 offset, this time's clock fields would be four hours ahead of
        // UTC now, so it only counts as expired when the offset is honoured.
        val hourAgo = OffsetDateTime.now(ZoneOffset.ofHours(5)).minusHours(1).toString()

        drive {
            executor.processCommands(listOf(pause, command("c2", "reboot", expiresAt = "2020-01-01T00:00:00"),
                command("c4", "reboot", expiresAt = hourAgo)))
            // The same pause command object is passed again in a second call.
            executor.processCommands(listOf(pause))
            executor.processCommands(listOf(command("c3", "clear_asset", payload = "{}")))
        }

        // The expired ones (one with an offset) are only reported, the duplicate runs once, the bad payload fails after two attempts.
        assertEquals(listOf("onPausePlayback"), calls)
        // Expired commands are acked as expired before c1 is handled, and c3 is acknowledged
        // before it is reported as failed; clear_asset never reaches the handler, since calls
        // holds only the pause.
        assertEquals(listOf("c2:expired", "c4:expired", "c1:acknowledged", "c1:executed", "c3:acknowledged", "c3:failed"), acks())
        val logged = runBlocking { db.pendingLogDao().getPending() }.map { gson.fromJson(it.json, JsonObject::class.java) }
        // Only the handled commands are logged, one CMD_OK and one CMD_FAIL; the expired commands
        // and the duplicate add no logs.
        assertEquals(listOf("CMD_OK", "CMD_FAIL"), logged.map { it["code"].asString })
        assertEquals(2, logged[1]["context"].asJsonObject["retries"].asInt)
    }

    @Test
    fun aMountTableWithoutAWritableSystemGivesNoRootSign() {
        // This machine mounts no /system, only other rw mounts (such as /sys/fs/cgroup/systemd).
        assertFalse("system_rw" in DeviceHardening(context).audit().rootIndicators)
    }

    @Test
    fun commandsRunByPriority() {
        val executor = CommandExecutor(api, telemetry)
        val calls = mutableListOf<String>()
        executor.listener = recordingHandler(calls)

        drive {
            executor.processCommands(listOf(
                command("a", "set_volume", payload = """{"level":40}"""), command("b", "pause"),
                command("c", "force_sync"), command("d", "emergency_override"), command("e", "reboot")))
        }

        // Dispatch runs as emergency override, reboot, force sync, pause and then volume, whatever
        // the list's a-to-e order; the level 40 is passed through, and the null payload gives
        // onEmergencyOverride(null).
        assertEquals(listOf("onEmergencyOverride(null)", "onRebootDevice", "onForceSync", "onPausePlayback", "onSetVolume(40)"), calls)
    }

    @Test
    fun aStoredCrashIsUploadedOnce() = runBlocking {
        db.screenConfigDao().set(ScreenConfigEntity("screen_id", "s1"))
        manifestSync.screenCodeSync()
        // As CrashHandler stores a fatal crash.
        context.getSharedPreferences("crash_data", Context.MODE_PRIVATE).edit()
            .putLong("last_crash_time", System.currentTimeMillis() - 5000).putString("last_crash_class", "IllegalStateException")
            .putString("last_crash_message", "boom").putString("last_crash_stack", "at x\nat y").commit()
        val reporter = CrashReporter(context, LogManager(db.pendingLogDao(), gson))

        // Uploading twice still yields one CRASH_REPORT and one CRASH_STACK, and leaves
        // crash_count_today at 1.
        reporter.uploadPendingCrash()
        reporter.uploadPendingCrash()
        telemetry.flushLogs()

        val sent = backend.received("logs").single()["logs"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("CRASH_REPORT", "CRASH_STACK"), sent.map { it["code"].asString })
        assertEquals("fatal", sent[0]["level"].asString)
        assertEquals("IllegalStateException", sent[0]["context"].asJsonObject["crash_class"].asString)
        // The device timestamp is sent in UTC, with a Z suffix.
        assertTrue(sent[0]["device_timestamp"].asString.endsWith("Z"))
        assertEquals(1, context.getSharedPreferences("crash_data", Context.MODE_PRIVATE).getInt("crash_count_today", 0))
    }

    @Test
    fun identityAndPairingSurviveARestart() = runBlocking {
        val uuid = identity.getOrCreateDeviceUuid()
        val fingerprint = identity.getDeviceFingerprint()
        assertEquals(64, fingerprint.length)
        // Pairing is recorded in the screen config table and, as the restore below shows, in the
        // identity store as well.
        ScreenConfigRepository(db.screenConfigDao(), identity).markAsPaired("SC1", "s1", null)

        // A new process: fresh instances over the same stores, the screen config lost meanwhile.
        withContext(Dispatchers.IO) { db.clearAllTables() }
        val restarted = DeviceIdentity(context)
        assertEquals(uuid, restarted.getOrCreateDeviceUuid())
        assertEquals(fingerprint, restarted.getDeviceFingerprint())
        val pairing = ScreenConfigRepository(db.screenConfigDao(), restarted).restorePairing()
        assertTrue(pairing.isPaired)
        assertEquals("SC1", pairing.screenCode)
        assertEquals("s1", pairing.screenId)
        // markAsPaired was given a null token, so no token is reported as present.
        assertFalse(pairing.authTokenPresent)
        // The screen config is filled again from the identity store.
        assertEquals("SC1", db.screenConfigDao().get("screen_code"))
    }

    @Test
    fun anUnpairedDeviceRestoresNoPairing() = runBlocking {
        // With no pairing saved, restorePairing reports an unpaired device and no screen code.
        val pairing = ScreenConfigRepository(db.screenConfigDao(), identity).restorePairing()
        assertFalse(pairing.isPaired)
        assertNull(pairing.screenCode)
    }

    @Test
    fun unenrollingClearsThePairingAndRecordsIt() = runBlocking {
        identity.savePairing("s1", "SC1", "u1")
        // Unenrolling removes the stored screen code, queues exactly one UNENROLLMENT log and
        // appends one line to audit_trail.jsonl whose data holds the former screen id.
        DeviceUnenroller(identity, api, telemetry, AuditTrail(context, gson)).unenroll()

        assertNull(identity.readValue("enrolled_screen_code"))
        assertEquals("UNENROLLMENT", gson.fromJson(db.pendingLogDao().getPending().single().json, JsonObject::class.java)["code"].asString)
        val audit = File(context.filesDir, "audit_trail.jsonl").readLines().single()
        assertEquals("s1", gson.fromJson(audit, JsonObject::class.java)["data"].asJsonObject["screen_id"].asString)
    }

    @Test
    fun anAppliedPolicyAndStoredIncidentsAreRestoredAtTheNextStart() {
        // The applied policy's id is stored as a quoted JSON string in the active_policies entry
        // of the policy_engine preferences.
        PolicyEngine(context, identity, gson).applyPolicy(DevicePolicy("3"))
        assertTrue(context.getSharedPreferences("policy_engine", Context.MODE_PRIVATE).getString("active_policies", "")!!.contains("\"3\""))

        val incidents = listOf(
            Incident(type = IncidentType.NETWORK_DOWN, severity = IncidentSeverity.ERROR, message = "down", sentinel = "NetworkSentinel"),
            Incident(type = IncidentType.NETWORK_DOWN, severity = IncidentSeverity.ERROR, message = "was down", sentinel = "NetworkSentinel", resolved = true))
        // The incidents are written into the tracker's preferences before the tracker is built, as
        // a previous run would have left them.
        context.getSharedPreferences("incident_tracker", Context.MODE_PRIVATE).edit().putString("active_incidents", gson.toJson(incidents)).commit()
        val tracker = IncidentTracker(context, telemetry, gson)
        // Both stored incidents load, but only the unresolved one counts as active.
        assertEquals(2, (tracker.incidents.value as List<*>).size)
        assertEquals(1, tracker.activeCount.value)
    }
}
