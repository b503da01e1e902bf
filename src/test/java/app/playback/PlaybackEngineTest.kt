package app.playback

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.media3.ui.PlayerView
import androidx.room.Room
import app.di.module.DatabaseModule
import app.mellatia.native_player.data.local.PlayerDatabase
import app.mellatia.native_player.data.model.PlaylistItem
import app.runtime.AssetCache
import app.supabase.SupabaseApi
import backend.BackendStandIn
import com.google.gson.Gson
import host.DisplaySurfaceView
import host.PlayerHost
import host.ShadowPdfRenderer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSystem

/**
 * The engine built as PlayerActivity.initPhase1Engine builds it, playing files that AssetCache
 * downloaded from the backend stand-in. The engine's classes are instrumented so that its clock
 * is the main looper's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.playback", "app.player"])
class PlaybackEngineTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val events = mutableListOf<String>()
    private lateinit var backend: BackendStandIn
    private lateinit var db: PlayerDatabase
    private lateinit var cache: AssetCache
    private lateinit var engine: PlaybackEngine

    @Before
    fun start() {
        val assets = folder.newFolder("assets")
        for (name in listOf("a1.png", "a2.png")) ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", File(assets, name))
        File(assets, "v1.mp4").writeBytes(ByteArray(4096) { it.toByte() })
        backend = BackendStandIn.start(0, assets)
        System.setProperty("weather.url", backend.url())
        db = Room.databaseBuilder(context, PlayerDatabase::class.java, "player_db")
            .addMigrations(DatabaseModule.MIGRATION_2_3, DatabaseModule.MIGRATION_3_4).build()
        cache = AssetCache(context, db.assetDao(), db.cacheMetadataDao(), OkHttpClient())
        engine = player()
        // Animations end on their first frame, as with animations off on a device, so that the
        // looper's clock moves only as the tests move it.
        ValueAnimator.setDurationScale(0f)
    }

    @After
    fun stop() {
        engine.release()
        scope.cancel()
        db.close()
        backend.stop()
        System.clearProperty("weather.url")
    }

    /**
     * The engine with its views, players and controllers, as PlayerActivity.initPhase1Engine sets
     * it up; before playback only the idle view shows.
     */
    private fun player() = PlaybackEngine(context, cache, scope, OkHttpClient()).also { e ->
        fun <V : View> hidden(view: V) = view.apply { visibility = View.GONE }
        e.primaryView = hidden(PlayerView(context))
        e.secondaryView = hidden(PlayerView(context))
        e.primaryImage = hidden(ImageView(context))
        e.secondaryImage = hidden(ImageView(context))
        e.placeholderImage = ImageView(context)
        e.primaryPlayer = e.createPlayer().also { e.primaryView!!.player = it }
        e.secondaryPlayer = e.createPlayer().also { e.secondaryView!!.player = it }
        e.primaryController = PlaybackController(e.scope)
        e.secondaryController = PlaybackController(e.scope)
        e.webView = WebView(context).apply {
            webViewClient = PlaybackWebViewClient(e)
            addJavascriptInterface(YouTubeJsBridge(e), "AndroidBridge")
        }
        e.listener = object : PlaybackListener {
            override fun onStateChanged(state: PlaybackState) {}
            override fun onItemStarted(playlistItem: PlaylistItem, index: Int) { events += "start ${playlistItem.id}" }
            override fun onItemCompleted(playlistItem: PlaylistItem, index: Int, durationMs: Long, success: Boolean, errorMessage: String?) {
                // To a tenth of a second: the first animation frame moves the test clock by 15 ms.
                events += "end ${playlistItem.id} ${durationMs / 100 * 100}" + if (success) "" else " $errorMessage"
            }
            override fun onPlaylistCompleted() { events += "done" }
            override fun onError(playlistItem: PlaylistItem, message: String) { events += "error ${playlistItem.id} $message" }
        }
        e.applySettings(PlaybackConfig(TransitionType.CROSSFADE, 800))
    }

    /** An item served by the stand-in; with [cached] AssetCache downloads it first, as sync does. */
    private fun item(id: String, type: String, file: String? = null, durationMs: Long = 0L, url: String? = null, cached: Boolean = true) =
        PlaylistItem(id, "asset-$id", type, url ?: "${backend.url()}/storage/v1/object/public/$file", 0L, null, durationMs, 0, id)
            .also { if (file != null && cached) runBlocking { cache.download(it) } }

    /** Runs the main looper for [ms] of clock time. */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits for work on other threads (the forecast fetch, ExoPlayer) while the clock runs. */
    private fun await(done: () -> Boolean) {
        repeat(200) { if (done()) return; Thread.sleep(50); idle(50) }
        fail("gave up waiting: $events")
    }

    private fun play(vararg items: PlaylistItem) = engine.loadPlaylist(items.toList(), "p1")

    @Test
    fun playsImagesAndAWebPageInOrderForTheirDurations() {
        play(item("i1", "image", "a1.png", 5_000), item("i2", "image", "a2.png"), item("w1", "website", url = "${backend.url()}/menu", durationMs = 7_000))
        assertEquals(listOf("start i1"), events)
        assertEquals(PlaybackState.PLAYING, engine.state.value)
        assertTrue(engine.uiState.value.isLocal)
        idle(5_000)
        // An image without a duration shows for the configured default, 10 s.
        idle(10_000)
        assertEquals("${backend.url()}/menu", shadowOf(engine.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, engine.webView!!.visibility)
        idle(7_000)
        assertEquals(listOf("start i1", "end i1 5000", "start i2", "end i2 10000", "start w1", "end w1 7000", "start i1"), events)
    }

    @Test
    fun aMissingFileOrAFailingItemIsSkippedToTheNext() {
        // The first video has neither a cached file nor a URL; the second is no video at all.
        play(item("m1", "video", url = ""), item("v1", "video", "v1.mp4"), item("i1", "image", "a1.png"))
        await { events.lastOrNull() == "start i1" }
        assertEquals("error m1 no_valid_source", events[0])
        // ExoPlayer cannot read the second video: its error ends the item and is recorded against the asset.
        assertTrue(events[1], events[1].startsWith("end v1 ") && events[1].endsWith(" player_error: ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"))
        assertEquals(1, engine.suspectTracker.getOrCreate("asset-v1").errorCount)
        // A YouTube video that its page cannot play fails at once, not after the 30 min timer.
        play(item("y1", "youtube", url = "https://youtu.be/abcdefghijk"), item("i2", "image", "a2.png"))
        YouTubeJsBridge(engine).onYouTubeError("150")
        await { events.last() == "start i2" }
        assertEquals(listOf("start y1", "error y1 youtube_error:150", "start i2"), events.takeLast(3))
    }

    @Test
    fun aStreakOfErrorsPausesThenStartsOverFromTheFirstItem() {
        engine.applySettings(engine.settings.copy(maxConsecutiveErrors = 2))
        play(item("m1", "image", url = ""), item("m2", "pdf", url = ""), item("i1", "image", "a1.png"))
        idle(1_500)
        assertEquals(listOf("error m1 no_source_image", "error m2 no_source_pdf"), events)
        assertEquals(PlaybackState.ERROR, engine.state.value)
        assertEquals(View.VISIBLE, engine.placeholderImage!!.visibility)
        idle(29_000)
        assertEquals(2, events.size)
        idle(1_000)
        assertEquals("error m1 no_source_image", events.last())
    }

    @Test
    fun aSuspectVideoIsSkippedUntilItsFlagIsTwoHoursOld() {
        val video = item("v1", "video", "v1.mp4")
        val health = engine.suspectTracker.getOrCreate(video.assetId)
        health.errorCount = 5
        health.lastFailureAt = ShadowSystem.currentTimeMillis()
        AssetHealthTracker.updateAssetFlags(health)
        play(video, item("i1", "image", "a1.png"))
        idle(600)
        assertEquals(listOf("end v1 0 suspect_asset_skipped", "error v1 suspect_asset_skipped", "start i1"), events)

        // A flag whose last failure is over two hours old is cleared, and the video plays again.
        health.lastFailureAt -= 7_200_001L
        engine.skipTo(0)
        idle(10)
        assertFalse(health.isSuspect)
        await { events.last() == "error v1 player_error: ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aWeatherItemShowsACardOfTheStandInsWeather() {
        backend.publishWeather("""{"temperature":21.6,"feels_like":20.1,"humidity":40,"wind_speed":12.5,"weather_code":0,"is_day":false,"temp_min":12.0,"temp_max":24.0}""")
        play(item("wx", "weather", url = "weather://45.76,4.83?city=Lyon&country=FR", durationMs = 8_000))
        await { events.isNotEmpty() }
        assertEquals(listOf("start wx"), events)
        val card = (engine.secondaryImage!!.drawable as BitmapDrawable).bitmap
        // The night palette's top colour: the stand-in's is_day reached the card.
        assertEquals(-16119270, card.getPixel(0, 0))
        idle(8_000)
        assertTrue(events[1].startsWith("end wx"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
    fun aPdfItemShowsEachPageForItsShareOfTheDurationThenEnds() {
        File(folder.root, "assets/d1.pdf").writeBytes(javaClass.getResourceAsStream("two-pages.pdf")!!.readBytes())
        play(item("d1", "pdf", "d1.pdf", 4_000), item("i1", "image", "a1.png", 5_000))
        await { events.isNotEmpty() }
        // The first page, 595 x 420 points, rendered at twice its size within 1280 x 720.
        val page = (engine.secondaryImage!!.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(1190, 720, Color.WHITE), listOf(page.width, page.height, page.getPixel(0, 0)))
        await { events.size == 3 }
        assertEquals("start d1", events[0])
        assertTrue(events[1], events[1].startsWith("end d1 "))
        assertEquals("start i1", events[2])
        // Skipped during a page, it leaves its file closed.
        engine.skipTo(0)
        await { events.size == 4 }
        engine.skipTo(1)
        val pdf = File(cache.getCachedPath("asset-d1")!!).canonicalPath
        await { File("/proc/self/fd").listFiles()!!.none { runCatching { it.canonicalPath }.getOrNull() == pdf } }
    }

    @Test
    fun aVideoItemPlaysItsCachedFileThroughExoPlayer() {
        play(item("v1", "video", "v1.mp4"))
        val player = engine.secondaryPlayer!!
        assertEquals(Uri.fromFile(File(cache.getCachedPath("asset-v1")!!)), player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.playWhenReady)
        assertTrue(engine.uiState.value.isVideo)
        assertEquals(ControllerState.PREPARING, engine.secondaryController!!.state)
    }

    @Test
    @Config(shadows = [DisplaySurfaceView::class])
    fun aVideoPlaysToItsEndOnTheDevicesDecoder() {
        // The device's video decoder and display surfaces, as the player host gives them.
        PlayerHost()
        // A 1 s H.264 clip of 160x90, made as the README tells.
        File(folder.root, "assets/clip.mp4").writeBytes(javaClass.getResource("clip.mp4")!!.readBytes())
        play(item("v2", "video", "clip.mp4"), item("i1", "image", "a1.png"))
        // Its first rendered frame brings the video in.
        await { events.isNotEmpty() }
        assertEquals(listOf("start v2"), events)
        assertEquals(PlaybackState.PLAYING, engine.state.value)
        assertEquals(View.VISIBLE, engine.secondaryView!!.visibility)
        // ExoPlayer plays it to its end, no sooner than its length, and the next item follows.
        await { events.size == 3 }
        assertTrue(events[1], Regex("end v2 \\d+").matches(events[1]) && events[1].substring(7).toLong() >= 1_000)
        assertEquals("start i1", events[2])
    }

    @Test
    fun websiteOptionsComeFromThePlayeraiFragment() {
        val options = Base64.encodeToString("""{"refresh":5,"zoom":150}""".toByteArray(), Base64.NO_WRAP)
        play(item("w1", "website", url = "${backend.url()}/board#playerai=$options"))
        val web = engine.webView!!
        assertEquals("${backend.url()}/board", shadowOf(web).lastLoadedUrl)
        assertEquals(1.5f, web.scaleX)
        assertEquals(150, web.settings.textZoom)
        idle(11_000)
        assertEquals(2, shadowOf(web).reloadInvocations)
        // Without a duration a web page shows for 30 s.
        idle(19_000)
        assertEquals(listOf("start w1", "end w1 30000", "start w1"), events)
    }

    @Test
    fun theConfiguredTransitionBringsTheNextImageIn() {
        ValueAnimator.setDurationScale(1f)
        play(item("i1", "image", "a1.png", 5_000), item("i2", "image", "a2.png", 5_000))
        val first = engine.secondaryImage!!
        // CROSSFADE fades the first image in from transparent.
        assertEquals(View.VISIBLE, first.visibility)
        assertEquals(0f, first.alpha)
        idle(1_000)
        assertEquals(1f, first.alpha)
        // NONE swaps the views at once.
        engine.applySettings(engine.settings.copy(transitionType = TransitionType.NONE))
        idle(4_000)
        assertEquals(View.VISIBLE, engine.primaryImage!!.visibility)
        assertEquals(1f, engine.primaryImage!!.alpha)
        assertEquals(View.GONE, first.visibility)
    }

    @Test
    fun splitScreenZonesAndTheVideoWallFollowTheBackend() {
        System.setProperty("supabase.url", backend.url())
        val api = SupabaseApi(OkHttpClient(), Gson())
        val image = """{"media_id":"m1","type":"image","url":"${backend.url()}/storage/v1/object/public/a1.png","duration_ms":2000}"""
        backend.publishLayout("s1", """{"id":"l1","name":"Hall","preset":"split_v","zones":[{"index":0,"items":[$image]},{"index":1,"items":[]}]}""")
        backend.publishWall("s1", """[{"wall_id":"w1","wall_name":"Lobby","columns":2,"rows":1,"position_x":1,"position_y":0,"playlist_id":null}]""")
        val split = SplitScreenManager(api)
        val wall = WallManager(api)
        val polls = listOf(scope.launch { split.layoutPollLoop("s1") }, scope.launch { wall.wallPoller("s1") })
        await { split.layoutState.value != null && wall.state.value != null }
        polls.forEach { it.cancel() }
        System.clearProperty("supabase.url")
        assertEquals(1, wall.state.value.positionX)

        // split_v puts zone 1 in the right half; zone 0 plays its image.
        val container = FrameLayout(context).apply { layout(0, 0, 1000, 500) }
        split.inflateSplitZones(split.layoutState.value!!.zones, container, context)
        val right = container.getChildAt(1).layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(500, 500, 500), listOf(right.leftMargin, right.width, right.height))
        idle(10)
        assertTrue((container.getChildAt(0) as FrameLayout).getChildAt(0) is ImageView)
        split.releaseResources()
    }
}
