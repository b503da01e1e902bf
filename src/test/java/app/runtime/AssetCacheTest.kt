package app.runtime

import androidx.room.Room
import app.di.module.DatabaseModule
import app.mellatia.native_player.data.local.PlayerDatabase
import app.mellatia.native_player.data.model.PlaylistItem
import backend.BackendStandIn
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** AssetCache fetching playlist media from the backend stand-in's storage. */
@RunWith(RobolectricTestRunner::class)
class AssetCacheTest {
    private val context = RuntimeEnvironment.getApplication()
    private val assets = File("target/test-assets/cache").apply { mkdirs() }
    private val backend = BackendStandIn.start(0, assets)
    private val db = Room.databaseBuilder(context, PlayerDatabase::class.java, "player_db")
        .addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4).build()
    private val cache = AssetCache(context, db.assetDao(), db.cacheMetadataDao(), OkHttpClient())

    @After
    fun close() {
        backend.stop()
        db.close()
    }

    private fun serve(name: String, bytes: ByteArray) = File(assets, name).writeBytes(bytes)

    private fun item(id: String, bytes: ByteArray) = PlaylistItem(
        id = "i-$id", assetId = id, type = "image", url = "${backend.url()}/storage/v1/object/public/$id.jpg",
        fileSize = bytes.size.toLong(), checksum = sha256(bytes), durationMs = 5000, position = 0, name = "$id.jpg",
    )

    private fun sha256(b: ByteArray) = MessageDigest.getInstance("SHA-256").digest(b).joinToString("") { "%02x".format(it) }

    @Test
    fun prefetchedAssetsResolveToTheirLocalFiles() = runBlocking {
        val a = ByteArray(3000) { it.toByte() }
        val b = "second".toByteArray()
        serve("a.jpg", a)
        serve("b.jpg", b)
        // From item 0 the next two wrap round to item 0 itself.
        cache.prefetch(listOf(item("a", a), item("b", b)), 0, 2)

        assertArrayEquals(a, File(cache.getCachedPath("a")!!).readBytes())
        assertArrayEquals(b, File(cache.getCachedPath("b")!!).readBytes())
        assertEquals(2, cache.getCachedAssets().size)
        assertFalse(cache.downloadingFlow.value)
        assertEquals(1f, cache.downloadProgressFlow.value)
        assertNull(cache.getCachedPath("unknown"))

        // The cache alerts: stale cleanup keeps what rows name, the emergency clear drops all.
        val leftover = File(context.cacheDir, "media_cache/x.tmp").apply { writeText("partial") }
        cache.cleanupStaleAssets()
        assertFalse(leftover.exists())
        assertNotNull(cache.getCachedPath("a"))
        cache.emergencyClear()
        assertNull(cache.getCachedPath("a"))
        assertTrue(cache.getCachedAssets().isEmpty())
    }

    @Test
    fun corruptDownloadIsRefusedThenFetchedAgain() = runBlocking {
        val good = "the real image".toByteArray()
        serve("c.jpg", "a corrupted copy".toByteArray())
        cache.downloadWithRetry(item("c", good))
        assertNull(cache.getCachedPath("c"))
        assertNotNull(cache.errorFlow.value)

        serve("c.jpg", good)
        cache.prefetch(listOf(item("c", good)), 0, 1)
        assertArrayEquals(good, File(cache.getCachedPath("c")!!).readBytes())
        assertNull(cache.errorFlow.value)
    }

    @Test
    fun errorStatusReleasesItsConnection() = runBlocking {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(404, 9); it.responseBody.use { o -> o.write("not found".toByteArray()) } }
        server.start()
        val client = OkHttpClient()
        val item = item("d", ByteArray(1)).copy(url = "http://127.0.0.1:${server.address.port}/d.jpg")
        val result = runCatching { AssetCache(context, db.assetDao(), db.cacheMetadataDao(), client).download(item) }
        val idle = client.connectionPool.idleConnectionCount()
        server.stop(0)
        assertEquals("Download failed: HTTP 404", result.exceptionOrNull()?.message)
        assertEquals(1, idle)
    }
}
