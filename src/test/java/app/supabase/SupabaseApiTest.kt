package app.supabase

import app.mellatia.native_player.data.model.LogEntry
import app.mellatia.native_player.data.model.PopEntry
import app.mellatia.native_player.service.HeartbeatPayload
import backend.BackendStandIn
import com.google.gson.GsonBuilder
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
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

/** SupabaseApi's calls, through its request bodies, against the backend stand-in (stubs/backend). */
@RunWith(RobolectricTestRunner::class)
class SupabaseApiTest {
    // Configured as ModuleProvider configures the app's Gson.
    private val gson = GsonBuilder().setLenient().serializeNulls().create()
    /**
     * Recreated for every test, so requests recorded by received() never carry over from an
     * earlier test.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var api: SupabaseApi

    /**
     * One queued command. Its id c1 is the one ackCommand acknowledges in
     * ackTakesTheCommandOutOfTheQueue.
     */
    private val command = """{"id":"c1","type":"reboot","payload":null,"created_at":"2025-01-01T00:00:00","expires_at":null}"""
    /**
     * Two items whose second file_size, 2048, must come back as a Long, and a config whose
     * heartbeat_interval_s of 15 must reach config.heartbeatIntervalS.
     */
    private val manifest = """{"version":"7","screen":{"id":"s1","name":"Hall","code":"SC1","orientation":"landscape",
        "resolution":null,"language":"fr","weather_enabled":false,"weather_location":null},
        "playlist":{"id":"p1","name":"Main","updated_at":"2025-01-01","items":[
        {"id":"i1","asset_id":"a1","type":"image","url":"URL/a1.jpg","file_size":5,"checksum":null,"duration_ms":10000,"position":0,"name":"a1.jpg"},
        {"id":"i2","asset_id":"a2","type":"video","url":"URL/a2.mp4","file_size":2048,"checksum":null,"duration_ms":0,"position":1,"name":"a2.mp4"}]},
        "schedule":[],"commands":[],"config":{"heartbeat_interval_s":15}}"""

    @Before
    fun start() {
        // The client's base URL is read back from backend.url() instead of being written into the
        // tests.
        backend = BackendStandIn.start(0, File("target"))
        api = apiAt(backend.url())
    }

    @After
    fun stop() {
        backend.stop()
        // Clearing the property keeps this test's URL from leaking into the next test's
        // SupabaseApi.
        System.clearProperty("supabase.url")
    }

    private fun apiAt(url: String): SupabaseApi {
        // The property is set before the constructor runs. failedCallsGiveNullOrFalse relies on
        // this to build clients for two other base URLs next to the default one.
        System.setProperty("supabase.url", url)
        return SupabaseApi(OkHttpClient(), gson)
    }

    private fun heartbeat(): HeartbeatPayload =
        gson.fromJson("""{"status":"online","player_state":"playing","uptime_s":42}""", HeartbeatPayload::class.java)

    @Test
    fun pairingCodeIsPendingUntilTheOperatorPairsIt() = runBlocking {
        // The first call records one pairings request. The code it returns is then polled through
        // checkPairingStatus.
        val request = api.requestPairingCode("fp-1", "Box", "android_tv")!!
        assertEquals("pending", request.getString("status"))
        val code = request.getString("code")
        assertEquals(6, code.length)
        val sent = backend.received("pairings").single()
        assertEquals("android_tv", sent["p_device_type"].asString)
        assertEquals(35, sent["p_device_info"].asJsonObject["sdk"].asInt)

        assertEquals("pending", api.checkPairingStatus(code)!!.getString("status"))
        // Until pair() runs, the same code reads as pending. Afterwards the status response
        // carries the screen's code, id and name.
        backend.pair(code, "s1", "SC1", "Hall")
        val paired = api.checkPairingStatus(code)!!
        assertEquals("paired", paired.getString("status"))
        assertEquals("SC1", paired.getString("screen_code"))
        assertEquals("s1", paired.getString("screen_id"))
        assertEquals("Hall", paired.getString("screen_name"))
    }

    @Test
    fun manifestCarriesItsItemsAndQueuedCommands() = runBlocking {
        backend.publishManifest("SC1", manifest)
        backend.queueCommand("SC1", command)
        // Publishing the manifest and queueing the command are separate steps. The command
        // reaching read.commands shows getManifest returns the queue with the manifest.
        val read = api.getManifest("SC1")!!
        assertEquals("7", read.version)
        assertEquals("SC1", read.screen.code)
        assertEquals(listOf("a1", "a2"), read.playlist!!.items.map { it.assetId })
        assertEquals(2048L, read.playlist!!.items[1].fileSize)
        assertEquals(15, read.config.heartbeatIntervalS)
        assertEquals("reboot", read.commands.single().type)
    }

    @Test
    fun heartbeatReportsPendingCommands() = runBlocking {
        backend.queueCommand("SC1", command)
        // The heartbeat body comes from heartbeat(), where uptime_s is 42. That value must come
        // back as p_uptime_s in the recorded request.
        val response = api.heartbeatV3("SC1", heartbeat())!!
        assertTrue(response.success)
        assertEquals(true, response.hasPendingCommands)
        // matches needs the whole string to fit, so a value such as 2025-01-01T00:00:00 passes,
        // while one with fractional seconds or a zone suffix fails.
        assertTrue(response.serverTime!!.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
        val sent = backend.received("heartbeats").single()
        assertEquals("SC1", sent["p_screen_code"].asString)
        assertEquals(42, sent["p_uptime_s"].asInt)
        assertFalse(sent.has("p_active_playlist_id")) // null entries are left out
        // The extended telemetry is sent as a JSON string, not as a nested object.
        assertTrue(sent["p_extended_telemetry"].asJsonPrimitive.isString)
    }

    @Test
    fun ackTakesTheCommandOutOfTheQueue() = runBlocking {
        backend.publishManifest("SC1", manifest)
        backend.queueCommand("SC1", command)
        // The manifest is published too, so that getManifest at the end returns a body and its
        // empty command list can be checked.
        assertTrue(api.ackCommand("c1", "acknowledged"))
        val ack = backend.received("acks").single()
        assertEquals("c1", ack["p_command_id"].asString)
        assertEquals("acknowledged", ack["p_status"].asString)
        assertTrue(api.getManifest("SC1")!!.commands.isEmpty())
    }

    @Test
    fun logAndProofOfPlayBatchesArrive() = runBlocking {
        // The log entry's BOOT code and timestamp must reach the backend as code and
        // device_timestamp inside the logs array.
        assertTrue(api.sendLogBatch("s1", listOf(LogEntry("INFO", "booted", "BOOT", "2025-01-01T00:00:00"))))
        val pop = PopEntry(itemId = "i1", playlistId = "p1", startedAt = "t0", endedAt = "t1",
            actualDurationMs = 9000, durationMs = 10000, completed = true)
        assertTrue(api.sendPopBatch("s1", listOf(pop)))
        val logs = backend.received("logs").single()
        assertEquals("s1", logs["screen_id"].asString)
        val log = logs["logs"].asJsonArray[0].asJsonObject
        assertEquals("BOOT", log["code"].asString)
        assertEquals("2025-01-01T00:00:00", log["device_timestamp"].asString)
        val pops = backend.received("pops").single()
        assertEquals("s1", pops["screen_id"].asString)
        // The PopEntry's itemId is sent under the snake_case key item_id inside entries.
        assertEquals("i1", pops["entries"].asJsonArray[0].asJsonObject["item_id"].asString)
    }

    @Test
    fun layoutAndTheFirstWallOfTheScreen() = runBlocking {
        // The layout is stored as a single object with one zone, and fetchScreenLayout must return
        // that zone's index and preset.
        backend.publishLayout("s1", """{"id":"l1","name":"Split","preset":"split_h","zones":[{"index":1,"items":[]}]}""")
        // Two walls are published. The result must be the first entry, w1 at position_x 1, and not
        // w2.
        backend.publishWall("s1", """[{"wall_id":"w1","wall_name":"Lobby","columns":2,"rows":1,"position_x":1,"position_y":0,
            "playlist_id":"p1"},{"wall_id":"w2","columns":3,"rows":3,"position_x":0,"position_y":0}]""")
        val layout = api.fetchScreenLayout("s1")!!
        assertEquals("split_h", layout.preset)
        assertEquals(1, layout.zones.single().index)
        val wall = api.getScreenWallInfo("s1")!!
        assertEquals("w1", wall.wallId)
        assertEquals(1, wall.positionX)
    }

    @Test
    fun emptyOrUnreadableAnswersGiveNull() = runBlocking {
        assertNull(api.getManifest("UNKNOWN")) // body null
        assertNull(api.fetchScreenLayout("s9")) // body []
        assertNull(api.getScreenWallInfo("s9")) // body []
        // A malformed body must give null the same way an empty one does.
        backend.publishLayout("s2", "{not json")
        assertNull(api.fetchScreenLayout("s2"))
    }

    @Test
    fun failedCallsGiveNullOrFalse() = runBlocking {
        // Both null-returning and boolean-returning calls are covered, so each kind of call is
        // checked against an error status.
        val refused = apiAt(backend.url() + "/missing") // every path answers 404
        assertNull(refused.requestPairingCode("fp-1", "Box", "android_tv"))
        assertNull(refused.checkPairingStatus("ABC123"))
        assertNull(refused.getManifest("SC1"))
        assertNull(refused.heartbeatV3("SC1", heartbeat()))
        assertNull(refused.getScreenWallInfo("s1"))
        assertFalse(refused.ackCommand("c1", "executed"))
        assertFalse(refused.sendLogBatch("s1", emptyList()))
        // The socket binds a free port and is closed again at once, so nothing listens there and
        // every call fails while connecting.
        val unreachable = apiAt("http://127.0.0.1:" + ServerSocket(0).use { it.localPort }) // I/O error
        assertNull(unreachable.getManifest("SC1"))
        assertNull(unreachable.fetchScreenLayout("s1"))
        assertFalse(unreachable.sendPopBatch("s1", emptyList()))
    }
}
