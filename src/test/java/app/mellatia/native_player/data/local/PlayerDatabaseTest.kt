/*
 * Tests the player's Room database under Robolectric. Each test opens player_db through open(),
 * which keeps the instance so close() can shut it after the test. The tests then write through the
 * DAOs and check how rows are replaced, ordered, counted and deleted. The migration test first
 * builds a version 2 file by hand, so opening it must run both migrations, keep the old rows and
 * create the newer tables.
 */
package app.mellatia.native_player.data.local

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import app.di.module.DatabaseModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlayerDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Nullable, so close() does nothing for a test that never opened the database.
     */
    private var db: PlayerDatabase? = null

    /** Builds player_db as ModuleProvider does: Room's builder with the two migrations. */
    private fun open(): PlayerDatabase =
        Room.databaseBuilder(context, PlayerDatabase::class.java, "player_db")
            .addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4)
            .build().also { db = it }

    @After
    fun close() {
        db?.close()
    }

    @Test
    fun writesAndReadsThroughTheDaosTheJobsUse() = runBlocking {
        val db = open()
        // Setting the same key twice keeps only the second value, and get returns null for a key
        // that was never set.
        val config = db.screenConfigDao()
        config.set(ScreenConfigEntity("screen_code", "ABC123"))
        config.set(ScreenConfigEntity("screen_code", "XYZ789"))
        assertEquals("XYZ789", config.get("screen_code"))
        assertNull(config.get("missing"))

        // getCurrent gives back the upserted manifest, so the version written is the version read.
        db.manifestDao().upsert(CachedManifestEntity(json = "{}", version = "v2"))
        assertEquals("v2", db.manifestDao().getCurrent()!!.version)

        // createdAt is 100 - it, so pop0=100, pop1=99 and pop2=98. getPending(2) returns the two
        // oldest, pop2 then pop1, which leaves only pop0 after they are deleted.
        repeat(3) { db.pendingPopDao().insert(PendingPopEntity(json = "pop$it", createdAt = 100L - it)) }
        assertEquals(3, db.pendingPopDao().count())
        val pops = db.pendingPopDao().getPending(2)
        assertEquals(listOf("pop2", "pop1"), pops.map { it.json })
        db.pendingPopDao().delete(pops)
        assertEquals(listOf("pop0"), db.pendingPopDao().getPending(50).map { it.json })

        // createdAt here rises with it (10, 11, 12), so getPending(2) takes log0 and log1 and only
        // log2 remains after the delete.
        repeat(3) { db.pendingLogDao().insert(PendingLogEntity(json = "log$it", createdAt = 10L + it)) }
        val logs = db.pendingLogDao().getPending(2)
        assertEquals(listOf("log0", "log1"), logs.map { it.json })
        db.pendingLogDao().delete(logs)
        assertEquals(listOf("log2"), db.pendingLogDao().getPending(100).map { it.json })

        val queue = db.downloadQueueDao()
        // a2 has priority 10 and a1 has 20, so a2 comes first: a lower value comes first. a3 is
        // COMPLETED, so getPending skips it.
        queue.upsert(DownloadQueueEntity("a1", "http://h/a1", totalBytes = 10, priority = 20))
        queue.upsert(DownloadQueueEntity("a2", "http://h/a2", totalBytes = 10, priority = 10))
        queue.upsert(DownloadQueueEntity("a3", "http://h/a3", state = "COMPLETED"))
        assertEquals(listOf("a2", "a1"), queue.getPending().map { it.assetId })
        // One markFailed sets state FAILED and raises retryCount from 0 to 1.
        queue.markFailed("a1", "timeout")
        val failed = queue.getByAssetId("a1")!!
        assertEquals("FAILED" to 1, failed.state to failed.retryCount)
        // After pauseAll only a2 is still pending. The failed a1 and the paused DOWNLOADING a4 are
        // both left out.
        queue.upsert(DownloadQueueEntity("a4", "http://h/a4", state = "DOWNLOADING"))
        queue.pauseAll()
        assertEquals(listOf("a2"), queue.getPending().map { it.assetId })
    }

    @Test
    fun cacheRulesEvictLruFirstAndKeepPinnedOutOfOrphans() = runBlocking {
        val cache = open().cacheMetadataDao()
        // Sizes are 5, 7 and 9. getEvictable leaves out the pinned row and orders by
        // lastAccessedAt (old=100, new=300). getAllByLru puts pinned (50) first. The total is
        // 5+7+9 = 21.
        cache.upsert(CacheMetadataEntity("new", "/c/new", null, 5, null, lastAccessedAt = 300))
        cache.upsert(CacheMetadataEntity("old", "/c/old", null, 7, null, lastAccessedAt = 100))
        cache.upsert(CacheMetadataEntity("pinned", "/c/p", null, 9, null, lastAccessedAt = 50, pinned = true))
        assertEquals(listOf("old", "new"), cache.getEvictable().map { it.assetId })
        assertEquals(listOf("pinned", "old", "new"), cache.getAllByLru().map { it.assetId })
        assertEquals(21L, cache.getTotalSize())

        // With "new" kept, only "old" is an orphan, because pinned rows are never listed. An empty
        // keep list then deletes "new" too, and pinned still stays.
        assertEquals(listOf("old"), cache.getOrphans(listOf("new")).map { it.assetId })
        cache.deleteOrphans(listOf("new"))
        assertEquals(setOf("new", "pinned"), cache.getAllByLru().map { it.assetId }.toSet())
        cache.deleteOrphans(emptyList())
        assertEquals(listOf("pinned"), cache.getAllByLru().map { it.assetId })
    }

    @Test
    fun emptyCacheTotalIsNull() = runBlocking {
        // With no rows the SQL sum is NULL, so getTotalSize returns null and not 0.
        assertNull(open().cacheMetadataDao().getTotalSize())
    }

    @Test
    fun version2FileIsMigratedToVersion4() = runBlocking {
        // The databases folder may not exist yet in a fresh Robolectric app, so the parent is
        // created before SQLite opens the file.
        val file = context.getDatabasePath("player_db").apply { parentFile!!.mkdirs() }
        // These are the version 2 tables, written as raw SQL so that Room has to migrate them and
        // not create them.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `cached_manifest` (`id` TEXT NOT NULL, `json` TEXT NOT NULL, `version` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `cached_assets` (`assetId` TEXT NOT NULL, `url` TEXT NOT NULL, `localPath` TEXT NOT NULL, `checksum` TEXT, `fileSize` INTEGER NOT NULL, `lastUsed` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `verified` INTEGER NOT NULL, PRIMARY KEY(`assetId`))")
            old.execSQL("CREATE TABLE `pending_pop` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE `pending_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE `screen_config` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))")
            // This row must survive both migrations. The read of screen_id below checks that it
            // did.
            old.execSQL("INSERT INTO screen_config VALUES ('screen_id', 's-1')")
            // This sets SQLite's user_version to 2, which makes Room apply MIGRATION_2_3 and then
            // MIGRATION_3_4 when open() builds it.
            old.version = 2
        }
        val db = open()
        assertEquals("s-1", db.screenConfigDao().get("screen_id"))
        // playback_state and cache_metadata are only in the later schema. Using them proves the
        // migrations created them, and the cache table starts empty.
        db.playbackStateDao().upsert(PlaybackStateEntity(playlistId = "p", currentIndex = 2))
        assertEquals(2, db.playbackStateDao().get()!!.currentIndex)
        assertEquals(0, db.cacheMetadataDao().count())
    }
}
