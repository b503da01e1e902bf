/*
 * Builds the full sync stack over a Room database and a BackendStandIn, then checks the results of
 * sync cycles: active manifest, cached files, asset rows and the journal keys in screen config.
 * orchestrator() wires every collaborator around one SyncStateStore, so tests read progress
 * through stateStore. Fixtures come from serve, which writes asset bytes and returns their
 * SHA-256, and publish, which posts a manifest listing those files. Retries and polling go through
 * delay(); delaysOf runs them on a dispatcher that records each wait and resumes at once, so
 * backoff can be checked without real waiting.
 */
package app.sync

import android.content.Context
import androidx.room.Room
import app.cache.CacheManager
import app.cache.MediaCacheManager
import app.di.module.DatabaseModule
import app.mellatia.native_player.data.local.CachedAssetEntity
import app.mellatia.native_player.data.local.PlayerDatabase
import app.runtime.DeviceIdentity
import app.runtime.ManifestSyncManager
import app.runtime.Telemetry
import app.supabase.SupabaseApi
import backend.BackendStandIn
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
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
import org.robolectric.RuntimeEnvironment

/** The sync jobs through SyncOrchestrator wired as ModuleProvider wires it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncOrchestratorTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val gson = GsonBuilder().setLenient().serializeNulls().create()
    private val assets = File(context.cacheDir, "backend_assets").apply { mkdirs() }
    private lateinit var backend: BackendStandIn
    private lateinit var db: PlayerDatabase
    private lateinit var api: SupabaseApi

    @Before
    fun start() {
        backend = BackendStandIn.start(0, assets)
        System.setProperty("supabase.url", backend.url())
        api = SupabaseApi(OkHttpClient(), gson)
        // Migrations 2→3 and 3→4 are added as in DatabaseModule. The database is closed in stop
        // before the backend goes down.
        db = Room.databaseBuilder(context, PlayerDatabase::class.java, "player_db")
            .addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4).build()
    }

    @After
    fun stop() {
        db.close()
        backend.stop()
        System.clearProperty("supabase.url")
    }

    /** ModuleProvider cases 7-21: one state store shared by every collaborator. */
    private fun orchestrator(): SyncOrchestrator {
        // A single store is passed to every collaborator that takes one, so failure counts,
        // transaction ids and online state written by one part are seen by the others.
        val store = SyncStateStore()
        val config = db.screenConfigDao()
        val versions = ConfigVersionManager(config, gson, store)
        val activator = ManifestActivator(db.manifestDao(), db.stagedManifestDao(), versions, gson, store)
        val assetStore = AssetStore(db.assetDao(), store)
        val journal = SyncJournal(config, gson, store)
        val telemetry = telemetry()
        return SyncOrchestrator(
            DeviceConfigFetcher(api, config, store), PolicyFetcher(config, gson, store),
            PlaylistManifestFetcher(api, db.manifestDao(), gson, store),
            MediaDownloader(context, db.assetDao(), assetStore, OkHttpClient(), store), assetStore, activator,
            ConfigRollbackManager(db.stagedManifestDao(), db.manifestDao(), versions, activator, telemetry, gson, store),
            versions, TransactionStarter(journal, store), journal, SyncQueue(), store, config, telemetry,
        )
    }

    /** ModuleProvider case 18. */
    private fun telemetry() = Telemetry(api, db.pendingPopDao(), db.pendingLogDao(),
        ManifestSyncManager(context, api, db.manifestDao(), db.screenConfigDao(), gson), DeviceIdentity(context), gson)

    /** Writes an asset file the stand-in serves and returns its SHA-256. */
    private fun serve(name: String, size: Int = 64): String {
        // The bytes depend only on the name and size. Calling serve again with the same name
        // rewrites identical content and returns the same checksum, which
        // cachedFileFailingVerificationIsDownloadedAgain depends on.
        val bytes = ByteArray(size) { (it * 7 + name.hashCode()).toByte() }
        File(assets, name).writeBytes(bytes)
        // Two lowercase hex digits per byte give 64 characters, the same length as the
        // "0".repeat(64) checksum that must fail to match.
        return MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }

    /** Publishes a manifest whose items are (asset id, file name, checksum). */
    private fun publish(version: String, vararg items: Triple<String, String, String?>) {
        // A null checksum becomes the JSON literal null: for Triple("a1", "a1.jpg", null),
        // sum?.let yields null and the template writes "checksum":null. Files ending in .mp4 are
        // typed video, all others image.
        val list = items.mapIndexed { i, (id, name, sum) ->
            val type = if (name.endsWith(".mp4")) "video" else "image"
            """{"id":"i$i","asset_id":"$id","type":"$type","url":"${backend.url()}/storage/v1/object/public/$name",
               "file_size":0,"checksum":${sum?.let { "\"$it\"" }},"duration_ms":5000,"position":$i,"name":"$name"}"""
        }
        backend.publishManifest("SC1", """{"version":"$version","screen":{"id":"s1","name":"Hall","code":"SC1",
            "orientation":"landscape","resolution":null,"language":"fr","weather_enabled":false,"weather_location":null},
            "playlist":{"id":"p1","name":"Main","updated_at":"2025-01-01","items":[${list.joinToString(",")}]},
            "schedule":[],"commands":[],"config":{"max_cache_size_mb":500,"screenshot_interval_s":900,"kiosk_mode":true}}""")
    }

    private fun cachedFile(orchestrator: SyncOrchestrator, id: String) = File(orchestrator.downloadManager.cacheDir, id)

    private suspend fun syncedV1(): SyncOrchestrator {
        publish("1", Triple("a1", "a1.jpg", serve("a1.jpg")), Triple("a2", "a2.jpg", serve("a2.jpg")))
        // initialize runs before the first cycle. Every test that starts from syncedV1 begins with
        // version 1 active and a1 and a2 cached.
        return orchestrator().apply { initialize("SC1"); runSyncCycle() }
    }

    @Test
    fun manifestWithTwoAssetsIsDownloadedVerifiedAndActivated() = runBlocking {
        val sync = syncedV1()
        assertEquals("1", sync.activeManifest.value?.version)
        for (id in listOf("a1", "a2")) {
            val row = db.assetDao().getByAssetId(id)!!
            assertTrue(row.verified)
            assertEquals(File(assets, "$id.jpg").readBytes().toList(), cachedFile(sync, id).readBytes().toList())
        }
        val config = db.screenConfigDao()
        assertEquals("1", config.get("sync_active_version"))
        assertEquals("COMMITTED", config.get("journal_txn_state"))
        assertEquals(0, sync.stateStore.state.value.consecutiveFailures)
    }

    @Test
    fun checksumMismatchKeepsThePreviousManifestAndRollsBack() = runBlocking {
        val sync = syncedV1()
        serve("a3.mp4", 2048)
        publish("2", Triple("a1", "a1.jpg", null), Triple("a3", "a3.mp4", "0".repeat(64)))
        // Three attempts, 5 s then 10 s apart.
        assertEquals(listOf(5000L, 10000L), delaysOf { sync.runSyncCycle() })

        assertEquals("1", sync.activeManifest.value?.version)
        val config = db.screenConfigDao()
        assertEquals("1", config.get("sync_active_version"))
        // After the rollback the staged version is stored as an empty string, not as version 2.
        assertEquals("", config.get("sync_staged_version"))
        assertEquals("FAILED", config.get("journal_txn_state"))
        // Occurrences are counted in the raw stored history text, not in parsed entries.
        assertEquals(2, Regex("ROLLED_BACK").findAll(config.get("journal_txn_history")!!).count())
        assertNull(db.stagedManifestDao().getStaging())
        // The asset that failed verification leaves no row behind.
        assertNull(db.assetDao().getByAssetId("a3"))
        // The failed cycle counts once, although it made three attempts.
        assertEquals(1, sync.stateStore.state.value.consecutiveFailures)
    }

    @Test
    fun droppedAssetIsPurgedByTheQueue() = runBlocking {
        val sync = syncedV1()
        publish("2", Triple("a1", "a1.jpg", null))
        sync.runSyncCycle()
        assertEquals("2", sync.activeManifest.value?.version)

        // The processor runs as a child of runBlocking. It has to be cancelled once a2's row is
        // gone, because runBlocking waits for its children. There is no timeout, so if the purge
        // never happens the test hangs.
        val queue = launch { sync.runQueueProcessor() }
        while (db.assetDao().getByAssetId("a2") != null) delay(50)
        queue.cancel()
        assertFalse(cachedFile(sync, "a2").exists())
        assertTrue(cachedFile(sync, "a1").exists())
    }

    @Test
    fun interruptedTransactionIsRecoveredAtInitialize() = runBlocking {
        val before = syncedV1()
        publish("2", Triple("a1", "a1.jpg", null))
        val v2 = api.getManifest("SC1")!!
        // Power is cut while the staged version is being activated.
        val txn = TransactionStarter(SyncJournal(db.screenConfigDao(), gson, before.stateStore), before.stateStore).begin("2")
        assertEquals(txn.id, before.stateStore.state.value.transactionId)
        // Version 2 is staged inside the CONFIG_FETCHED phase.
        txn.runPhase(SyncCursor.CONFIG_FETCHED) { before.activationManager.stage(v2) }
        // runCatching swallows the failure, leaving the journal in the middle of the COMMITTED
        // phase for the next initialize to find.
        runCatching { txn.runPhase(SyncCursor.COMMITTED) { error("power cut") } }

        // A second orchestrator over the same database stands for the restarted player. Its
        // initialize must roll back the staged version and keep 1 active.
        val after = orchestrator()
        after.initialize("SC1")
        val config = db.screenConfigDao()
        assertEquals("ROLLED_BACK", config.get("journal_txn_state"))
        assertEquals("", config.get("sync_staged_version"))
        assertNull(db.stagedManifestDao().getStaging())
        assertEquals("1", after.activeManifest.value?.version)

        // Once recovery is done, a normal cycle can activate version 2.
        after.runSyncCycle()
        assertEquals("2", after.activeManifest.value?.version)
        assertEquals("2", config.get("sync_active_version"))
    }

    @Test
    fun lruEvictionTakesTheOldestDownToEightyPercent() = runBlocking {
        val downloader = orchestrator().downloadManager
        // Each row is 400_000 bytes, 1_200_000 in all, with lastUsed 3, 1 and 2, so old is the
        // least recently used.
        for ((id, lastUsed) in listOf("new" to 3L, "old" to 1L, "mid" to 2L)) {
            val file = File(downloader.cacheDir, id).apply { writeText(id) }
            db.assetDao().upsert(CachedAssetEntity(id, "u", file.path, null, 400_000, lastUsed, 0, true))
        }
        // With argument 2, all three rows stay. With 1, only old is removed, which leaves 800_000
        // bytes, and the list comes back with the oldest lastUsed first.
        EvictLruAssets(2, downloader).run()
        assertEquals(3, downloader.listAssetIdsByLru().size)

        EvictLruAssets(1, downloader).run()
        assertEquals(listOf("mid", "new"), downloader.listAssetIdsByLru().toList())
        assertFalse(File(downloader.cacheDir, "old").exists())
    }

    /** Runs [job] with each delay() answered at once, or cancelled from the [stopAfter]th; returns the delays. */
    @OptIn(InternalCoroutinesApi::class)
    private fun delaysOf(stopAfter: Int = Int.MAX_VALUE, job: suspend () -> Unit): List<Long> {
        val waits = mutableListOf<Long>()
        // Implementing Delay makes delay() inside the job call scheduleResumeAfterDelay rather
        // than waiting. dispatch runs each block inline on the calling thread.
        val noWait = object : CoroutineDispatcher(), Delay {
            override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
            override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
                waits += timeMillis
                // Cancelling at the stopAfter-th delay ends jobs that otherwise loop forever, such
                // as runPollingLoop. The cancelled delay is still recorded.
                if (waits.size < stopAfter) continuation.resume(Unit) else continuation.cancel()
            }
        }
        // Cancellation of the launched job does not fail runBlocking, so the recorded waits are
        // returned normally.
        runBlocking { launch(noWait) { job() }.join() }
        return waits
    }

    private fun firstPollDelay(sync: SyncOrchestrator, online: Boolean, failures: Int): Long {
        // The state is rewritten before each run, so one orchestrator can be reused across all
        // four cases.
        sync.stateStore.updateState { it.copy(isOnline = online, consecutiveFailures = failures) }
        // With stopAfter 1 the loop is cancelled at its first delay, and only that first wait is
        // returned.
        return delaysOf(1) { sync.runPollingLoop(1000) }.single()
    }

    @Test
    fun pollIntervalBacksOffOfflineAndAfterFailures() {
        val sync = orchestrator()
        // From a base of 1000 ms: 4 failures online give 2000, 6 give 4000, and offline with 6
        // failures gives 3000.
        assertEquals(1000, firstPollDelay(sync, true, 0))
        assertEquals(2000, firstPollDelay(sync, true, 4))
        assertEquals(4000, firstPollDelay(sync, true, 6))
        assertEquals(3000, firstPollDelay(sync, false, 6))
    }

    @Test
    fun versionHistoryAndRollback() = runBlocking {
        val store = SyncStateStore()
        val config = db.screenConfigDao()
        val versions = ConfigVersionManager(config, gson, store)
        val activator = ManifestActivator(db.manifestDao(), db.stagedManifestDao(), versions, gson, store)
        val rollback = ConfigRollbackManager(db.stagedManifestDao(), db.manifestDao(), versions, activator, telemetry(), gson, store)

        versions.stageVersion("1")
        // With nothing active, a rollback still clears the staged version.
        rollback.rollback("nothing to go back to")
        assertNull(versions.stagedVersion)

        // Twelve activations leave only the last ten, 3 through 12, in the stored history.
        for (v in 1..12) versions.activate("$v")
        assertEquals((3..12).map { "$it" }, gson.fromJson(config.get("sync_version_history"), Array<String>::class.java).toList())
        versions.activate("12")
        versions.stageVersion("13")
        rollback.rollback("bad config")
        assertEquals("11", versions.activeVersion)
        assertNull(versions.stagedVersion)
        assertEquals("11", config.get("sync_active_version"))
        // The rollback reaches the backend through Telemetry as a pending log whose JSON contains
        // SYNC_ROLLBACK.
        assertTrue(db.pendingLogDao().getPending(100).any { "SYNC_ROLLBACK" in it.json })
        assertNull(versions.rollback())
        // After a restart, the empty strings stored for "none" are none again.
        val restarted = ConfigVersionManager(config, gson, store).apply { initialize() }
        assertNull(restarted.stagedVersion)
        assertNull(restarted.rollback())
    }

    @Test
    fun integrityScanFindsCorruptFilesAndRetentionRemovesThem() = runBlocking {
        val sync = syncedV1()
        val store = sync.stateStore
        val queueDao = db.downloadQueueDao()
        val cache = CacheManager(context, db.cacheMetadataDao(), queueDao,
            MediaCacheManager(context, queueDao, db.cacheMetadataDao(), sync.assetStore, OkHttpClient(), store), sync.assetStore, store)
        // Overwriting a2's file makes its content no longer match the checksum recorded at
        // download.
        cachedFile(sync, "a2").writeText("corrupt")

        val report = cache.runIntegrityScan()
        // The scan covers the two synced assets and finds a1 valid and a2 corrupted.
        assertEquals(listOf(2, 1, 1), listOf(report.totalScanned, report.valid, report.corrupted))
        assertEquals(1, cache.state.value.corruptedCount)

        // a2 is removed even though its id is in the set passed in, because its file failed the
        // scan. a1 keeps its file and its metadata row.
        cache.enforceRetention(setOf("a1", "a2"))
        assertFalse(cachedFile(sync, "a2").exists())
        assertTrue(cachedFile(sync, "a1").exists())
        assertEquals(1, db.cacheMetadataDao().count())
    }

    @Test
    fun cachedFileFailingVerificationIsDownloadedAgain() = runBlocking {
        val sync = syncedV1()
        cachedFile(sync, "a1").writeText("corrupt")
        // serve rewrites the same bytes, so version 2 carries a1's original checksum, and the
        // corrupt cached file must be fetched again to match it.
        publish("2", Triple("a1", "a1.jpg", serve("a1.jpg")), Triple("a2", "a2.jpg", serve("a2.jpg")))
        sync.runSyncCycle()
        assertEquals(File(assets, "a1.jpg").readBytes().toList(), cachedFile(sync, "a1").readBytes().toList())
        assertEquals("2", db.screenConfigDao().get("sync_active_version"))
        // v2 has v1's items: the new manifest (version, settings) is published all the same.
        assertEquals("2", sync.activeManifest.value?.version)
    }

    @Test
    fun errorStatusReleasesItsConnection() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path answers 404 with a 9-byte body, which is the length of "not found".
        server.createContext("/") { it.sendResponseHeaders(404, 9); it.responseBody.use { o -> o.write("not found".toByteArray()) } }
        server.start()
        val client = OkHttpClient()
        val downloader = MediaDownloader(context, db.assetDao(), AssetStore(db.assetDao(), SyncStateStore()), client, SyncStateStore())
        val url = "http://127.0.0.1:${server.address.port}/a1.jpg"
        // runCatching keeps the exception so that its message can be checked after the server
        // stops.
        val result = runCatching { downloader.downloadAsset(AssetRequirement("a1", url, null, 0, "image/jpeg", "a1.jpg")) }
        // The pool is read before the server stops. One idle connection means the error response
        // was closed and its connection returned to OkHttp's pool; a response left open would
        // leave the count at 0.
        val idle = client.connectionPool.idleConnectionCount()
        server.stop(0)
        assertEquals("HTTP 404", result.exceptionOrNull()?.message)
        assertEquals(1, idle)
    }
}
