/*
 * Plays a playlist of mixed items (videos, images, PDFs, websites, YouTube embeds and weather
 * cards) by alternating between two slots, A and B, each with its own PlayerView, ImageView,
 * ExoPlayer and controller. loadPlaylist, skipTo and advanceToNext set currentIndex and call
 * playCurrent, which cancels the previous item's jobs, chooses the slot not on screen, sends the
 * item down one loading path by kind and starts a prefetch for what comes next. Loaders end in
 * performTransition and setState(PLAYING), and timers or controller callbacks move on through
 * advanceToNext; failures go through reportError, which either advances after a second or stops
 * for 30 s. State shared across these paths is currentIndex, activeSlot, the transitioning flag
 * and the two state flows, and playCurrent reposts itself so that view and player work runs on the
 * main thread. Videos are read through one disk cache shared by all engines, so repeat plays and
 * prefetched videos come from disk.
 */
package app.playback

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.WebView
import android.widget.ImageView

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView

import app.mellatia.native_player.data.model.PlaylistItem
import app.player.DispatchRunnable

import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Dimension
import coil.size.Precision
import coil.size.Scale
import coil.size.Size
import coil.target.ImageViewTarget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient

import org.json.JSONObject

import app.runtime.AssetCache

import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Views, players and controllers are assigned from outside after construction; a method that finds
 * one of them null either reports an error such as no_player, no_controller or no_image_view, or
 * skips that step.
 */
class PlaybackEngine(
    internal val context: Context,
    internal val assetCache: AssetCache,
    val scope: CoroutineScope,
    client: OkHttpClient? = null
) {

    /**
     * Per-asset failure record that playCurrent checks to skip suspect videos, reading and
     * clearing flags under the tracker's own lock; its entry count feeds assetFailCount and each
     * first frame is recorded in it.
     */
    val suspectTracker = AssetHealthTracker()

    /**
     * Starts from the given client, or a new default one, and applies 15 s connect and 30 s read
     * timeouts on top; newBuilder keeps the given client's connection pool and dispatcher.
     */
    @JvmField val httpClient: OkHttpClient = (client ?: OkHttpClient.Builder().build())
        .newBuilder()
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    // ─── Cache-through progressive factories ──────────────────────────────────
    // These serve from disk immediately on repeat plays and write progressive
    // chunks as the network stream downloads — no need to wait for full download.
    private val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context)

    /**
     * Reads go through the shared SimpleCache and fall back to the upstream source on a miss;
     * FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error bypass the cache for the rest of that
     * request instead of failing it. The players and the prefetch CacheWriter both use this
     * factory, so bytes written by a prefetch are the same bytes playback later reads.
     */
    private val cacheDataSourceFactory: CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(sharedCache(context))
            .setUpstreamDataSourceFactory(dataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    /**
     * loadVideo builds every video source here, so each video is opened as a single progressive
     * stream, never as HLS or DASH.
     */
    private val progressiveSourceFactory = ProgressiveMediaSource.Factory(cacheDataSourceFactory)
    /**
     * Moves listener calls, UI refreshes and playCurrent onto the main thread when they come from
     * another thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced whole by updateUiState on every refresh, never changed in place.
     */
    private val uiStateFlow = MutableStateFlow(PlaybackSnapshot())
    val uiState: StateFlow<PlaybackSnapshot> = uiStateFlow
    /**
     * Written only through setState, which ignores repeated values and every change after
     * RELEASED.
     */
    private val stateFlow = MutableStateFlow(PlaybackState.IDLE)
    val state: StateFlow<PlaybackState> = stateFlow

    /**
     * Receives state, item, error and transition events; while null, those events are simply
     * dropped.
     */
    @JvmField var listener: PlaybackListener? = null
    /**
     * Replaced by applySettings and read at the moment of use, so a change takes effect on the
     * next transition, error count or image duration.
     */
    var settings = PlaybackConfig()
    var primaryView: PlayerView? = null
    var secondaryView: PlayerView? = null
    var primaryImage: ImageView? = null
    var secondaryImage: ImageView? = null
    var placeholderImage: ImageView? = null
    var webView: WebView? = null
    /**
     * release() nulls both players, after which loadVideo reports no_player for any video.
     */
    var primaryPlayer: ExoPlayer? = null
    var secondaryPlayer: ExoPlayer? = null
    /**
     * Slot now on screen. playCurrent always loads into the other slot, and performTransition
     * switches this value when the incoming view is fully shown.
     */
    var activeSlot = Slot.A
    var primaryController: PlaybackController? = null
    var secondaryController: PlaybackController? = null

    /**
     * Replaced whole by loadPlaylist. currentIndex must stay within it; loadPlaylist, skipTo and
     * advanceToNext keep it in range, and playCurrent returns early on an empty list before
     * indexing.
     */
    internal var playlist: List<PlaylistItem> = emptyList()
    /**
     * The video listener callbacks compare this with the index they captured, so callbacks from an
     * earlier item are ignored once it has moved on.
     */
    @JvmField var currentIndex = 0
    private var playlistId: String? = null
    internal var consecutiveErrors = 0
    internal val maxRetries = 3
    /**
     * Wall-clock time of the last advanceToNext that was accepted; a call that comes within
     * cooldownMs of it is dropped.
     */
    private var lastAdvanceTime = 0L
    internal val cooldownMs = 500L
    private var positionJob: Job? = null
    private var loadJob: Job? = null
    /**
     * Set when playCurrent starts an item; reportItemCompleted subtracts it from the current time
     * to report how long the item ran.
     */
    private var itemStartTime = 0L
    internal var retryCount = 0
    private var suspectSkipCount = 0
    /**
     * Asset ids that have a background fetch in flight; putIfAbsent in resolveSource lets only one
     * fetch per asset run at a time.
     */
    internal val prefetchingAssets = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
    private var preloadJob: Job? = null
    internal var youtubeTimeoutJob: Job? = null
    /** The safety timer of the video on screen (SafetyAdvanceTimer). */
    internal var safetyJob: Job? = null

    private var imageJob: Job? = null
    private var refreshJob: Job? = null
    private var websiteTimeoutJob: Job? = null
    @Volatile private var stats = VideoTelemetry()
    /**
     * Reset for each YouTube item. An interstitial skip ends the item only if it wins
     * compareAndSet(false, true), so one page's many matching requests end it once.
     */
    private val youtubeEndHandled = AtomicBoolean(false)
    /**
     * Holds the AnimatorSet now running, so that a new transition or cancelJobs can cancel it.
     */
    private val transitionHelper = TransitionHelper()

    /**
     * Uses the given item, or else the one at currentIndex, and reads position and buffering from
     * activePlayer(), so until activeSlot changes at the end of a transition these figures come
     * from the slot that was on screen. Duration falls back to the item's durationMs when the
     * player reports C.TIME_UNSET, and to 0 when there is no item.
     */
    internal fun updateUiState(item: PlaylistItem? = null) {
        val current = item ?: playlist.getOrNull(currentIndex)
        val player = activePlayer()
        val positionMs = player?.currentPosition ?: 0L
        val durationMs = player?.duration?.takeIf { it != C.TIME_UNSET }
            ?: (current?.durationMs?.toLong() ?: 0L)
        // YouTube items count as video here even though isVideo alone does not match them.
        val isVideoItem = if (current != null) isVideo(current) || isYoutube(current) else false
        val isYoutubeItem = if (current != null) isYoutube(current) else false
        val isCached = current != null && assetCache.getCachedPath(current.assetId) != null
        val bufferedPercent = player?.bufferedPercentage ?: 0
        uiStateFlow.value = PlaybackSnapshot(
            stateFlow.value,
            current?.id,
            currentIndex,
            playlist.size,
            playlistId,
            positionMs,
            durationMs,
            isVideoItem,
            isYoutubeItem,
            isCached,
            bufferedPercent,
            consecutiveErrors,
            itemStartTime,
            stats.codecName,
            stats.decoderType,
            stats.isSoftwareDecoder,
            stats.firstFrameAtMs,
            stats.lastPositionAdvanceAtMs,
            stats.stallCount,
            stats.stallDurationMs,
            stats.recoveryCount,
            stats.lastRecoveryAction,
            stats.assetFailCount,
            stats.skippedDueToDecoder,
            suspectTracker.snapshotFlagged()
        )
    }

    /**
     * assetFailCount is the number of tracker entries. skippedDueToDecoder is the engine-wide
     * total of suspect skips and is never reset per item.
     */
    internal fun updateStats(controller: PlaybackController) {
        stats = VideoTelemetry(
            controller.codec,
            controller.decoder,
            controller.recovering,
            controller.stallStartMs,
            controller.lastPosition,
            controller.stalls,
            controller.lastStallTime,
            controller.recoveryCount,
            controller.lastError,
            suspectTracker.entries.size,
            suspectSkipCount
        )
    }

    /**
     * Matches on type, or on the URL path with the query cut off. For example, type "file" with a
     * URL ending "clip.MP4?x=1" gives a path ending ".mp4" and counts as video.
     */
    private fun isVideo(item: PlaylistItem): Boolean {
        val type = item.type.trim().lowercase(Locale.ROOT)
        val path = item.url.trim().lowercase(Locale.ROOT).split("?").firstOrNull() ?: ""
        return type.startsWith("video") || type == "application/mp4" ||
            path.endsWith(".mp4") || path.endsWith(".mov")
    }

    /**
     * Only these three exact types, after trimming and lowercasing, count as websites.
     */
    private fun isWebsite(item: PlaylistItem): Boolean {
        val type = item.type.trim().lowercase(Locale.ROOT)
        return type == "website" || type == "web" || type == "url"
    }

    /**
     * Plain substring checks, so any URL containing youtube.com anywhere, or any type containing
     * "youtube", counts as YouTube.
     */
    internal fun isYoutube(item: PlaylistItem): Boolean {
        val url = item.url.trim().lowercase(Locale.ROOT)
        if (url.startsWith("youtube://") || url.contains("youtube.com") || url.contains("youtu.be")) return true
        return item.type.trim().lowercase(Locale.ROOT).contains("youtube")
    }

    /**
     * Compares only the ordered id lists, so a list with the same ids in the same order is not
     * reloaded while playing, loading or transitioning. In any other state, even an identical list
     * restarts from the first item.
     */
    fun loadPlaylist(newItems: List<PlaylistItem>, playlistId: String?) {
        val newIds = newItems.map { it.id }
        val currentIds = playlist.map { it.id }
        val unchanged = newIds == currentIds
        val active = stateFlow.value == PlaybackState.PLAYING ||
            stateFlow.value == PlaybackState.TRANSITIONING ||
            stateFlow.value == PlaybackState.LOADING
        if (unchanged && active) {
            Log.d("PlaybackEngine", "Playlist unchanged and active — skipping reload")
            return
        }
        Log.i("PlaybackEngine", "Loading playlist: ${newItems.size} items (id=$playlistId)")
        playlist = newItems
        this.playlistId = playlistId
        // Evaluates to 0 for any list size, because the upper bound is never below 0.
        currentIndex = 0.coerceIn(0, (newItems.size - 1).coerceAtLeast(0))
        consecutiveErrors = 0
        // Cleared so that a flag left set by the previous playlist cannot block advances on the
        // new one.
        transitioning.set(false)
        if (playlist.isEmpty()) {
            stopPlayback()
        } else {
            setState(PlaybackState.LOADING)
            playCurrent(0L)
        }
    }

    // Shows the current item for the given time, then moves on
    fun startPositionPolling(intervalMs: Long) {
        // Cancels any earlier item timer first, so only one timer per engine is running.
        positionJob?.cancel()
        positionJob = scope.launch(Dispatchers.Main.immediate) {
            PlayingStopTimer(intervalMs, this@PlaybackEngine).run()
        }
    }

    /**
     * Volume goes to both players at once; the other settings are read the next time they are
     * needed.
     */
    fun applySettings(config: PlaybackConfig) {
        settings = config
        primaryPlayer?.volume = settings.videoVolume
        secondaryPlayer?.volume = settings.videoVolume
    }

    /**
     * Repeated values and every change after RELEASED are dropped, so release() is final. The
     * listener hears only real changes and always on the main thread; when called from another
     * thread, it hears them after setState has returned.
     */
    fun setState(newState: PlaybackState) {
        if (stateFlow.value == newState) return
        if (stateFlow.value == PlaybackState.RELEASED) return
        stateFlow.value = newState
        // Notify listener on the main thread
        val notify: () -> Unit = { listener?.onStateChanged(newState) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify()
        } else {
            mainHandler.post { notify() }
        }
    }

    /**
     * Sets IDLE first, so a caller that then sets ERROR, as reportError does, ends in ERROR. The
     * players are stopped, not released, so the next playCurrent can reuse them.
     */
    private fun stopPlayback() {
        setState(PlaybackState.IDLE)
        primaryPlayer?.stop()
        secondaryPlayer?.stop()
        primaryController?.reset()
        secondaryController?.reset()
        hideAllViews()
        webView?.let { wv ->
            wv.visibility = View.GONE
            wv.loadUrl("about:blank")
        }
        // Show placeholder when nothing is playing
        placeholderImage?.visibility = View.VISIBLE
    }

    /**
     * Decodes a local file in two passes. On success it runs the transition, sets PLAYING, starts
     * the item timer and reports the start; every failure, including a missing file, goes to
     * reportError instead.
     */
    internal fun showImage(item: PlaylistItem, file: File?, imageView: ImageView, slot: Slot) {
        if (file == null || !file.exists()) {
            reportError(item, "image_load_failed_no_file")
            return
        }
        try {
            // ── Decode bounds only first — never load full bitmap into RAM ────
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            val imgW = opts.outWidth
            val imgH = opts.outHeight
            // BitmapFactory leaves the bounds at -1 when the file is not an image it can read.
            if (imgW <= 0 || imgH <= 0) {
                reportError(item, "image_invalid_bounds"); return
            }

            // ── Compute inSampleSize: keep close to the screen size (at least 1280×720) ──
            val screenW = screenWidth().coerceAtLeast(1280)
            val screenH = screenHeight().coerceAtLeast(720)
            var sample = 1
            // Doubles the sample while half of the sampled image is still at least the screen size
            // on both axes. For example, a 7680×4320 image on a 1920×1080 screen goes 1 → 2 → 4
            // and stops at 4 because 4320/2/4 = 540 < 1080, which decodes to 1920×1080.
            while (imgH / 2 / sample >= screenH && imgW / 2 / sample >= screenW) sample *= 2
            sample = sample.coerceAtLeast(1)
            // Never let the final decoded bitmap exceed ~25 megapixels
            sample = sample.coerceAtLeast(1)
            // Reached only when the first loop stops early. For example, a 30000×1000 strip on a
            // 1920×1080 screen keeps sample 1 because 1000/2 < 1080; that gives 30 MP, so sample
            // becomes 2 and the result is 15000×500.
            while ((imgW / sample).toLong() * (imgH / sample) > 25_000_000L) sample *= 2

            val decodeOpts = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.RGB_565  // half memory vs ARGB_8888
                inDither = true
            }
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, decodeOpts)
            if (bitmap != null) {
                imageView.setImageDrawable(null)
                imageView.setImageBitmap(bitmap)
                val currentIdx = currentIndex
                val isVideoItem = playlist.getOrNull(currentIdx)?.let { isVideo(it) } ?: false
                // animateIn = false makes this slot's ImageView the incoming view.
                performTransition(slot, animateIn = false, skipAnimation = isVideoItem)
                setState(PlaybackState.PLAYING)
                // For example, durationMs 0 with imageDefaultDurationMs 10000 shows the image for
                // 10 s.
                val effectiveDuration = if (item.durationMs > 0) item.durationMs.toLong()
                else settings.imageDefaultDurationMs.toLong()
                startPositionPolling(effectiveDuration)
                listener?.onItemStarted(item, currentIndex)
            } else {
                reportError(item, "image_decode_failed")
            }
        } catch (e: OutOfMemoryError) {
            Log.e("PlaybackEngine", "OOM decoding ${item.name}", e)
            reportError(item, "image_oom")
        } catch (e: Exception) {
            reportError(item, "image_decode_exception:${e.message}")
        }
    }

    fun currentItemIsVideo(): Boolean =
        playlist.getOrNull(currentIndex)?.let { isVideo(it) } ?: false

    /**
     * Has two guards: a 500 ms wall-clock cooldown, and the transitioning flag, which stays set
     * until a transition completes or the delayed reset runs. reportError clears the flag before
     * calling this, so its advance is not refused by a transition that never finished.
     */
    fun advanceToNext() {
        val now = System.currentTimeMillis()
        if (now - lastAdvanceTime < cooldownMs) {
            Log.w("PlaybackEngine", "advanceToNext() skipped — in cooldown")
            return
        }
        if (!transitioning.compareAndSet(false, true)) {
            Log.w("PlaybackEngine", "advanceToNext() skipped — already transitioning")
            return
        }
        lastAdvanceTime = now
        // Without looping, the last index ends the playlist. For example, with 3 items and index
        // 2, the flag is cleared, the listener hears completion, and playback goes IDLE with the
        // placeholder shown.
        if (!settings.loopPlaylist && currentIndex >= playlist.size - 1) {
            transitioning.set(false)
            listener?.onPlaylistCompleted()
            stopPlayback()
            return
        }
        // An emptied playlist leaves index 0, where playCurrent does nothing.
        currentIndex = (currentIndex + 1) % playlist.size.coerceAtLeast(1)
        // Release transitioning flag after cooldown
        scope.launch { DelayedFlagReset(this@PlaybackEngine).run() }
        playCurrent(0L)
    }

    /**
     * Stops every engine timer and loader plus the running animation; the controllers' own jobs
     * are stopped separately by loadVideo and release. playCurrent calls this first, so no job
     * from the previous item can fire after a new item has started.
     */
    fun cancelJobs() {
        positionJob?.cancel()
        loadJob?.cancel()
        preloadJob?.cancel()
        youtubeTimeoutJob?.cancel()
        imageJob?.cancel()
        refreshJob?.cancel()
        websiteTimeoutJob?.cancel()
        safetyJob?.cancel()
        transitionHelper.animatorSet?.cancel()
        transitionHelper.animatorSet = null
    }

    /**
     * Decoder fallback lets a video whose first decoder fails to start try the next one, and with
     * extension renderers off only the built-in decoders are used. Playback starts once 1 s is
     * buffered, or 2 s after a rebuffer, and the buffer is kept between 3 and 20 s. Playback does
     * not pause when audio becomes noisy, and the volume comes from the settings at the moment the
     * player is created.
     */
    fun createPlayer(): ExoPlayer {
        val renderers = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                /* minBufferMs */                 3_000,
                /* maxBufferMs */                 20_000,
                /* bufferForPlaybackMs */         1_000,
                /* bufferForPlaybackAfterRebufferMs */ 2_000
            )
            .build()
        // Use cache-through factory — serves from disk on repeat plays,
        // writes progressive chunks as stream downloads
        val mediaSourceFactory = androidx.media3.exoplayer.source.DefaultMediaSourceFactory(context)
            .setDataSourceFactory(cacheDataSourceFactory)
        return ExoPlayer.Builder(context, renderers)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setHandleAudioBecomingNoisy(false)
            .build()
            .apply {
                repeatMode = Player.REPEAT_MODE_OFF
                volume = settings.videoVolume
                videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
            }
    }

    // ─── Transitions ──────────────────────────────────────────────────────────

    // Guards advanceToNext() against re-entry while an item change is in progress.
    internal val transitioning = AtomicBoolean(false)

    /**
     * Shows the slot's PlayerView when animateIn is true and its ImageView otherwise, and animates
     * out whichever view of the current activeSlot is visible. It sets TRANSITIONING but never
     * PLAYING; callers set PLAYING afterwards, so after showImage the state reads PLAYING while
     * the animation may still be running. A missing incoming view makes it return before any state
     * change.
     */
    fun performTransition(slot: Slot, animateIn: Boolean, skipAnimation: Boolean = false) {
        val incoming = when (slot) {
            Slot.A -> if (animateIn) primaryView else primaryImage
            Slot.B -> if (animateIn) secondaryView else secondaryImage
        } ?: return

        // Default screen: hide immediately when image/video loads
        placeholderImage?.visibility = View.GONE

        // Hide the WebView unless the current item is a YouTube video
        webView?.let { wv ->
            val nextItem = playlist.getOrNull(currentIndex)
            // Hidden for any current item that is not YouTube; when there is no item at
            // currentIndex, the WebView is left as it is.
            if (nextItem != null && !isYoutube(nextItem)) {
                wv.visibility = View.GONE
            }
        }

        val allViews = listOfNotNull(
            if (activeSlot == Slot.A) primaryView else secondaryView,
            if (activeSlot == Slot.A) primaryImage else secondaryImage
        )
        // If the slot's video and image views are both visible, the video view is taken as
        // outgoing; if neither is visible, the incoming view animates in alone.
        val outgoing = allViews.firstOrNull { it.visibility == View.VISIBLE }

        setState(PlaybackState.TRANSITIONING)

        // skipAnimation only applies when the incoming view is a video view
        val effectiveTransition = if (animateIn && skipAnimation) TransitionType.NONE else settings.transitionType
        val effectiveDuration = settings.transitionDurationMs

        // Runs once the incoming view is fully shown
        val onTransitionComplete: () -> Unit = {
            activeSlot = slot
            mainHandler.post {
                transitioning.set(false)
                listener?.onTransitionCompleted()
            }
        }

        // When a set is cancelled, Android calls onAnimationEnd after onAnimationCancel, so an end
        // listener on the interrupted transition still runs.
        transitionHelper.animatorSet?.cancel()

        // For example, FADE with transitionDurationMs 0 still swaps the views at once. Alpha and
        // translation are reset here so that values left by a cancelled animation do not remain.
        if (effectiveTransition == TransitionType.NONE || effectiveDuration <= 0) {
            // No animation: swap views immediately
            outgoing?.visibility = View.GONE
            incoming.visibility = View.VISIBLE
            incoming.alpha = 1f
            incoming.translationX = 0f
            incoming.translationY = 0f
            onTransitionComplete()
            return
        }

        // Show incoming view before animating it in
        incoming.visibility = View.VISIBLE

        val easeDuration = effectiveDuration

        val animSet: AnimatorSet = when (effectiveTransition) {
            TransitionType.FADE -> transitionHelper.crossFade(outgoing, incoming, easeDuration)

            TransitionType.CROSSFADE -> {
                val halfDuration = easeDuration / 2
                // Set to 0 by hand so the incoming view stays hidden during its start delay
                // instead of showing at full opacity.
                incoming.alpha = 0f
                AnimatorSet().also { set ->
                    if (outgoing != null) {
                        // Outgoing: 1 → 0 in first half
                        val fadeOut = ObjectAnimator.ofFloat(outgoing, View.ALPHA, 1f, 0f)
                            .apply { duration = halfDuration }
                        // Incoming: 0 → 1 in second half (starts after half the duration)
                        val fadeIn = ObjectAnimator.ofFloat(incoming, View.ALPHA, 0f, 1f)
                            .apply { duration = halfDuration; startDelay = halfDuration }
                        set.playTogether(fadeOut, fadeIn)
                    } else {
                        // With nothing to replace, the incoming view just fades in.
                        set.play(ObjectAnimator.ofFloat(incoming, View.ALPHA, 0f, 1f))
                    }
                    set.duration = easeDuration
                }
            }

            TransitionType.SLIDE -> {
                // The incoming view starts one view-width to the right and the outgoing view
                // leaves the same distance to the left; a view not yet laid out (width 0) uses
                // 1920 px.
                val w = incoming.width.toFloat().takeIf { it > 0 } ?: 1920f
                incoming.translationX = w
                incoming.alpha = 1f
                AnimatorSet().also { set ->
                    val slideIn  = ObjectAnimator.ofFloat(incoming, View.TRANSLATION_X, w, 0f)
                    if (outgoing != null) {
                        val slideOut = ObjectAnimator.ofFloat(outgoing, View.TRANSLATION_X, 0f, -w)
                        set.playTogether(slideIn, slideOut); set.duration = easeDuration
                    } else {
                        set.play(slideIn); set.duration = easeDuration
                    }
                }
            }

            TransitionType.SLIDE_UP -> {
                // Same as SLIDE, but on the vertical axis: the incoming view rises from one
                // view-height below, or 1080 px when the height is still 0.
                val h = incoming.height.toFloat().takeIf { it > 0 } ?: 1080f
                incoming.translationY = h; incoming.alpha = 1f
                AnimatorSet().also { set ->
                    val up = ObjectAnimator.ofFloat(incoming, View.TRANSLATION_Y, h, 0f)
                    if (outgoing != null) {
                        val out = ObjectAnimator.ofFloat(outgoing, View.TRANSLATION_Y, 0f, -h)
                        set.playTogether(up, out); set.duration = easeDuration
                    } else {
                        set.play(up); set.duration = easeDuration
                    }
                }
            }

            else -> transitionHelper.crossFade(outgoing, incoming, easeDuration)
        }

        animSet.interpolator = AccelerateDecelerateInterpolator()
        // Pass onTransitionComplete as onEnd — called when the animation ends
        animSet.addListener(TransitionEndListener(outgoing, incoming, transitionHelper, onTransitionComplete))
        animSet.start()
        // Stored after start so that the next transition or cancelJobs can cancel it.
        transitionHelper.animatorSet = animSet
    }

    // ─── Video loading ────────────────────────────────────────────────────────

    fun controllerFor(slot: Slot): PlaybackController? =
        if (slot == Slot.A) primaryController else secondaryController

    /**
     * On API 30 and above this is the current window's bounds; on earlier versions it is the
     * display's real size, including system bars. Any failure gives 1080.
     */
    fun screenHeight(): Int = try {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wm.currentWindowMetrics.bounds.height()
        } else {
            val dm = android.util.DisplayMetrics()
            @Suppress("DEPRECATION") wm.defaultDisplay.getRealMetrics(dm)
            dm.heightPixels
        }
    } catch (e: Exception) { 1080 }

    /**
     * Same method as screenHeight; any failure gives 1920.
     */
    fun screenWidth(): Int = try {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wm.currentWindowMetrics.bounds.width()
        } else {
            val dm = android.util.DisplayMetrics()
            @Suppress("DEPRECATION") wm.defaultDisplay.getRealMetrics(dm)
            dm.widthPixels
        }
    } catch (e: Exception) { 1920 }

    /**
     * Every failure counts toward settings.maxConsecutiveErrors. The streak resets only on a
     * video's first frame, on loadPlaylist, or after the 30 s pause. For example, with a limit of
     * 5, errors 1 to 4 each move on after 1 s, and the 5th stops playback in ERROR for 30 s before
     * ErrorRetryJob starts again from the first item.
     */
    internal fun reportError(item: PlaylistItem, reason: String) {
        consecutiveErrors++
        val errorCount = consecutiveErrors
        val maxErrors = settings.maxConsecutiveErrors
        val shortUrl = item.url.take(80)
        Log.e("PlaybackEngine", "✗ Error [$errorCount/$maxErrors]: ${item.name} — $reason (url=$shortUrl)")
        listener?.onError(item, reason)
        // Compared with >=, so a limit of 1 or less stops playback on the very first error.
        if (consecutiveErrors >= settings.maxConsecutiveErrors) {
            Log.e("PlaybackEngine", "Too many consecutive errors — idle for 30s")
            stopPlayback()
            // Set after stopPlayback's IDLE, so the engine ends this path in ERROR.
            setState(PlaybackState.ERROR)
            scope.launch(Dispatchers.Main.immediate) {
                ErrorRetryJob(this@PlaybackEngine).run()
            }
        } else {
            setState(PlaybackState.RECOVERING)
            scope.launch(Dispatchers.Main.immediate) {
                delay(1_000L)
                // Cleared just before advancing so that a transition which never completed cannot
                // block this advance.
                transitioning.set(false)
                advanceToNext()
            }
        }
    }

    /**
     * Leaves the WebView and the placeholder alone; callers handle those themselves.
     */
    private fun hideAllViews() {
        primaryView?.visibility = View.GONE
        secondaryView?.visibility = View.GONE
        primaryImage?.visibility = View.GONE
        secondaryImage?.visibility = View.GONE
    }

    /**
     * Always runs on the main thread, reposting itself when called from elsewhere. It cancels the
     * previous item's jobs and resets the controller of the slot about to be loaded, then handles,
     * in this order: a suspect video skip, weather, YouTube, website, PDF, video, image, and any
     * other type tried as an image. Each path ends in its own loader or in reportError, and every
     * path except the suspect skip ends by scheduling the prefetch.
     */
    fun playCurrent(startPositionMs: Long) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { playCurrent(startPositionMs) }
            return
        }
        // RELEASED also stops a call that was reposted before release() ran.
        if (playlist.isEmpty() || stateFlow.value == PlaybackState.RELEASED) return
        val item = playlist[currentIndex]
        itemStartTime = System.currentTimeMillis()
        cancelJobs()
        val nextSlot = if (activeSlot == Slot.A) Slot.B else Slot.A
        controllerFor(nextSlot)?.reset()

        // Video assets flagged as suspect are skipped; flags older than two hours are cleared
        if (isVideo(item)) {
            val suspect = synchronized(suspectTracker) {
                val record = suspectTracker.entries[item.assetId] as AssetHealth?
                when {
                    record == null -> false
                    // For example, a last failure three hours ago is more than 7,200,000 ms old,
                    // so every counter and flag is cleared and the video is played again.
                    System.currentTimeMillis() - record.lastFailureAt > 7_200_000L -> {
                        record.errorCount = 0
                        record.stallCount = 0
                        record.recoveryCount = 0
                        record.decoderFailCount = 0
                        record.useSoftwareDecoder = false
                        record.isSuspect = false
                        record.shouldSkip = false
                        false
                    }
                    else -> record.isSuspect
                }
            }
            if (suspect) {
                Log.w("PlaybackEngine", "SKIPPING suspect asset: ${item.name}")
                // Counted, and reported both as not completed and as an error, but without going
                // through reportError, so the skip does not add to the error streak.
                suspectSkipCount++
                reportItemCompleted("suspect_asset_skipped", false)
                listener?.onError(item, "suspect_asset_skipped")
                scope.launch(Dispatchers.Main.immediate) { DelayedRestartJob(this@PlaybackEngine).run() }
                return
            }
        }

        Log.i("PlaybackEngine", "▶ Playing [$currentIndex/${playlist.size}]: ${item.name} (${item.type})")
        // Publishes the new item to uiState before any loading begins.
        val refreshUi: () -> Unit = { updateUiState(item) }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshUi()
        } else {
            mainHandler.post { refreshUi() }
        }

        // Any item that does not use the WebView blanks it, so a page or embedded video from the
        // previous item stops, and its refresh and timeout jobs end.
        if (!isYoutube(item) && !isWebsite(item)) {
            webView?.let { wv ->
                wv.visibility = View.GONE
                wv.stopLoading()
                wv.loadUrl("about:blank")
            }
            refreshJob?.cancel()
            websiteTimeoutJob?.cancel()
        }

        val type = item.type.trim().lowercase(Locale.ROOT)
        if (type != "weather" && !type.contains("weather") &&
            !item.url.trim().startsWith("weather://", ignoreCase = true)
        ) {
            if (isYoutube(item)) {
                val rawUrl = item.url.trim()
                val videoId: String? = run {
                    if (rawUrl.startsWith("youtube://", ignoreCase = true)) {
                        val candidate = rawUrl.substring(10).take(11)
                        if (Regex("[a-zA-Z0-9_-]{11}").matches(candidate)) return@run candidate
                    }
                    // Tried in order against the raw URL, and the first match's group is used as
                    // the id.
                    val patterns = listOf(
                        Regex("youtu\\.be/([a-zA-Z0-9_-]{11})"),
                        Regex("youtube\\.com/watch\\?v=([a-zA-Z0-9_-]{11})"),
                        Regex("youtube\\.com/embed/([a-zA-Z0-9_-]{11})"),
                        Regex("youtube\\.com/shorts/([a-zA-Z0-9_-]{11})"),
                        Regex("youtube\\.com/v/([a-zA-Z0-9_-]{11})")
                    )
                    for (pattern in patterns) {
                        val match = pattern.find(rawUrl)
                        if (match != null) return@run match.groupValues[1]
                    }
                    // A bare 11-character id is also accepted when it makes up the whole URL.
                    if (Regex("[a-zA-Z0-9_-]{11}").matches(rawUrl)) rawUrl else null
                }
                if (videoId != null) {
                    val wv = webView
                    if (wv == null) {
                        reportError(item, "no_webview")
                    } else {
                        // Re-armed for each YouTube item so that one interstitial skip can end it.
                        youtubeEndHandled.set(false)
                        wv.stopLoading()
                        // The page first builds the player on the privacy-enhanced host and, on
                        // the first player error, rebuilds it once on the standard host before
                        // passing any further error to AndroidBridge. Start is reported once, from
                        // onReady or the first playing state, whichever comes first, and the end
                        // is reported on state 0.
                        val html = """
            <!DOCTYPE html>
            <html><head>
            <meta name="viewport" content="width=device-width,initial-scale=1,user-scalable=no">
            <style>html,body{margin:0;padding:0;background:#000;width:100%;height:100%;overflow:hidden}
            #player,#ytf{position:absolute;top:0;left:0;width:100%;height:100%;border:0}</style>
            </head><body>
            <div id="player"></div>
            <script>
            var player = null;
            var fellBack = false;
            var startedSent = false;
            var currentHost = "https://www.youtube-nocookie.com";

            function loadAPI() {
              var tag = document.createElement('script');
              tag.src = "https://www.youtube.com/iframe_api";
              document.head.appendChild(tag);
            }

            function buildPlayer(host) {
              currentHost = host;
              player = new YT.Player('player', {
                host: host,
                videoId: '$videoId',
                playerVars: {
                  autoplay: 1, controls: 0, modestbranding: 1, rel: 0,
                  showinfo: 0, fs: 0, iv_load_policy: 3, disablekb: 1,
                  playsinline: 1, mute: 0, enablejsapi: 1, origin: 'https://signage.example'
                },
                events: {
                  onReady: function(e){
                    try { e.target.playVideo(); } catch(_){}
                    if (!startedSent) { startedSent = true;
                      try { AndroidBridge.onYouTubeStarted(); } catch(_){}
                    }
                  },
                  onStateChange: function(e){
                    // 0 = ended, 1 = playing
                    if (e.data === 1 && !startedSent) {
                      startedSent = true;
                      try { AndroidBridge.onYouTubeStarted(); } catch(_){}
                    }
                    if (e.data === 0) {
                      try { AndroidBridge.onYouTubeEnded(); } catch(_){}
                    }
                  },
                  onError: function(e){
                    // 101/150 = embed disabled, 153/152 = restricted — try fallback to youtube.com once
                    if (!fellBack && currentHost.indexOf('nocookie') !== -1) {
                      fellBack = true;
                      try { player.destroy(); } catch(_){}
                      document.body.innerHTML = '<div id="player"></div>';
                      buildPlayer('https://www.youtube.com');
                    } else {
                      try { AndroidBridge.onYouTubeError(String(e.data)); } catch(_){}
                    }
                  }
                }
              });
            }

            window.onYouTubeIframeAPIReady = function() {
              buildPlayer('https://www.youtube-nocookie.com');
            };

            loadAPI();
            </script>
            </body></html>
        """.trimIndent()
                        hideAllViews()
                        placeholderImage?.visibility = View.GONE
                        wv.visibility = View.VISIBLE
                        // The base URL gives the page a web origin, the same one that the player's
                        // origin parameter names, instead of a data: origin.
                        wv.loadDataWithBaseURL("https://signage.example", html, "text/html", "UTF-8", null)
                        // PLAYING is set as soon as the page starts loading, before the video
                        // itself plays, and no transition runs for YouTube items.
                        setState(PlaybackState.PLAYING)
                        listener?.onItemStarted(item, currentIndex)
                        youtubeTimeoutJob?.cancel()
                        // Safety net in case the player never reports the end of the video
                        youtubeTimeoutJob = scope.launch {
                            YouTubeSafetyTimer(1_800_000L, this@PlaybackEngine, item).run()
                        }
                    }
                } else {
                    reportError(item, "invalid_youtube_url")
                }
            } else if (isWebsite(item)) {
                val wv = webView
                if (wv == null) {
                    reportError(item, "no_webview")
                } else {
                    val url = item.url
                    // Display options are passed base64-encoded in a "playerai=" fragment or parameter
                    val options = try {
                        // For example, a URL ending in "#playerai=" followed by the base64 of a
                        // JSON object with refresh 60 and zoom 150 gives refresh 60, zoom 150 and
                        // fullscreen true.
                        val match = Regex("[#&]playerai=([A-Za-z0-9+/=]+)").find(url)
                        if (match != null) {
                            val decoded = Base64.decode(match.groupValues[1], Base64.DEFAULT)
                            val json = JSONObject(String(decoded, Charsets.UTF_8))
                            WebsiteOpts(
                                json.optInt("refresh", 0),
                                json.optInt("zoom", 100),
                                json.optBoolean("fullscreen", true)
                            )
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                        // Bad base64 or bad JSON falls back to the same defaults as having no
                        // options: no refresh, 100 % zoom and fullscreen.
                        null
                    } ?: WebsiteOpts(0, 100, true)
                    // Cuts the options off whether they follow # or &; for example,
                    // "page?a=1&playerai=XYZ" loads "page?a=1".
                    val cleanUrl = item.url.split("#playerai=")[0].split("&playerai=")[0]
                    Log.i("PlaybackEngine", "Preparing website: type=${item.type}, url=$cleanUrl")
                    refreshJob?.cancel()
                    websiteTimeoutJob?.cancel()
                    hideAllViews()
                    placeholderImage?.visibility = View.GONE
                    wv.visibility = View.VISIBLE
                    // For example, zoom 300 becomes 200: the text zoom is 200 and the view is
                    // scaled 2× from its top-left corner, because both pivots are 0.
                    val zoom = options.zoom.coerceIn(50, 200)
                    try {
                        wv.settings.textZoom = zoom
                    } catch (e: Exception) {
                    }
                    val scale = zoom / 100.0f
                    wv.scaleX = scale
                    wv.scaleY = scale
                    wv.pivotX = 0.0f
                    wv.pivotY = 0.0f
                    wv.loadUrl(cleanUrl)
                    setState(PlaybackState.PLAYING)
                    listener?.onItemStarted(item, currentIndex)
                    // The reload loop runs until cancelJobs cancels refreshJob when the next item
                    // starts, or until this item is no longer the current one.
                    if (options.refresh > 0) {
                        refreshJob = scope.launch(Dispatchers.Main.immediate) {
                            webViewReloader(options, this@PlaybackEngine, item, wv)
                        }
                    }
                    // The site is shown for the item's durationMs when it is positive, and for 30
                    // s otherwise.
                    val displayMs = if (item.durationMs > 0) item.durationMs.toLong() else 30_000L
                    websiteTimeoutJob = scope.launch(Dispatchers.Main.immediate) {
                        ItemEndTimer(displayMs, this@PlaybackEngine, item).run()
                    }
                }
            } else {
                val lowerType = item.type.trim().lowercase(Locale.ROOT)
                val path = item.url.trim().lowercase(Locale.ROOT).split("?").firstOrNull() ?: ""
                // The PDF is paged through from its file, or from a download of its URL.
                if (lowerType == "application/pdf" || lowerType.startsWith("pdf") || path.endsWith(".pdf")) {
                    // The PDF is drawn into the ImageView of the slot being loaded, just as an
                    // image would be.
                    val uri = resolveSource(item)
                    if (uri != null) {
                        val imageView = if (nextSlot == Slot.A) primaryImage else secondaryImage
                        if (imageView == null) {
                            reportError(item, "no_image_view")
                        } else {
                            imageJob?.cancel()
                            // Pages through the PDF, each page an equal share of the item's time
                            imageJob = scope.launch(Dispatchers.IO) {
                                PdfThumbnailLoader(uri, this@PlaybackEngine, item, imageView, nextSlot).load(this)
                            }
                        }
                    } else {
                        reportError(item, "no_source_pdf")
                    }
                } else if (isVideo(item)) {
                    val uri = resolveSource(item)
                    if (uri != null) {
                        loadVideo(item, uri, nextSlot, startPositionMs)
                    } else {
                        reportError(item, "no_valid_source")
                    }
                } else {
                    // Any type starting with "image", or any listed extension on the path with its
                    // query removed, counts as an image.
                    val isImage = lowerType.startsWith("image") || path.endsWith(".jpg") ||
                        path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif") ||
                        path.endsWith(".webp") || path.endsWith(".bmp") || path.endsWith(".svg")
                    if (isImage) {
                        val uri = resolveSource(item)
                        if (uri == null) {
                            reportError(item, "no_source_image")
                        } else {
                            loadImage(item, uri, nextSlot)
                        }
                    } else {
                        // Any other type that still resolves to a source is tried as an image;
                        // only one without a source is reported as unsupported.
                        val uri = resolveSource(item)
                        if (uri == null) {
                            reportError(item, "unsupported_type:${item.type}")
                        } else {
                            Log.w("PlaybackEngine", "Unknown type '${item.type}' — trying as image")
                            loadImage(item, uri, nextSlot)
                        }
                    }
                }
            }
        } else {
            val rawUrl = item.url.trim()
            val uri = Uri.parse(if (rawUrl.isBlank()) "weather://unknown" else rawUrl)
            val imageView = if (nextSlot == Slot.A) primaryImage else secondaryImage
            if (imageView == null) {
                reportError(item, "no_image_view")
            } else {
                // For example, name "Weather - Oslo" with no city parameter gives "Oslo".
                val city = uri.getQueryParameter("city")?.takeIf { it.isNotBlank() }
                    ?: item.name.removePrefix("Météo -").removePrefix("Weather -").trim()
                        .ifBlank { "Unknown" }
                val country = uri.getQueryParameter("country")?.takeIf { it.isNotBlank() }
                // Coordinates are given as weather://lat,lon
                val coordinates = uri.schemeSpecificPart.split("?").firstOrNull()
                    ?.replace("//", "")
                    ?.split(",")
                // Each coordinate that is missing or unparsable falls back to its fixed default on
                // its own.
                val latitude = coordinates?.getOrNull(0)?.toDoubleOrNull() ?: 48.8534
                val longitude = coordinates?.getOrNull(1)?.toDoubleOrNull() ?: 2.3488
                // The card is drawn from the forecast at these coordinates, with the city as its title
                imageJob = scope.launch {
                    loadWeatherCard(this@PlaybackEngine, latitude, longitude, item, imageView, nextSlot, city, country)
                }
            }
        }

        preloadJob?.cancel()
        // Warm the cache for the next video in the playlist
        preloadJob = scope.launch(Dispatchers.IO) {
            // First the asset cache fetches the next settings.prefetchCount items that it lacks.
            PrefetchJob(this@PlaybackEngine).run()
            // The playlist may have been emptied since this item started.
            val next = playlist.getOrNull((currentIndex + 1) % playlist.size.coerceAtLeast(1)) ?: return@launch
            // resolveSource is called here only so that it starts a background cache fill; the Uri
            // it returns is not used.
            if (isVideo(next)) resolveSource(next)
        }
    }

    // ─── Player loading ───────────────────────────────────────────────────────

    private fun loadImage(item: PlaylistItem, uri: Uri, slot: Slot) {
        positionJob?.cancel()
        val imageView = if (slot == Slot.A) primaryImage else secondaryImage
        if (imageView == null) { reportError(item, "no_image_view"); return }

        // Stop video player on this slot if it was playing
        val player = if (slot == Slot.A) primaryPlayer else secondaryPlayer
        player?.stop()
        player?.clearMediaItems()

        // Only file: URIs give a local file; an http or content URI leaves this null.
        val filePath = if (uri.scheme == "file") File(uri.path ?: "") else null

        // ── 10-second timeout in case the image loader never reports back ─────
        val imageSettled = Ref.BooleanRef()
        // Only a successful load or a local-file decode prevents this from reporting
        // image_load_timeout after 10 s.
        val timeoutJob = scope.launch {
            ImageLoadTimeoutJob(imageSettled, item, this@PlaybackEngine).run()
        }

        imageView.visibility = View.INVISIBLE  // hidden until new image ready
        // FIT_CENTER keeps full image visible
        imageView.scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
        imageView.setImageDrawable(null)

        if (filePath != null && filePath.exists()) {
            // Local file — cancel timeout, decode immediately
            timeoutJob.cancel()
            showImage(item, filePath, imageView, slot)
        } else {
            // Remote URL — the image loader handles network + memory/disk cache.
            // Target resolution = screen size so large images shrink to fit the display.
            val urlStr   = uri.toString()
            // Each side has a minimum, so a 1024×600 screen still requests 1280×720.
            val targetW = screenWidth().coerceAtLeast(1280)
            val targetH = screenHeight().coerceAtLeast(720)

            val imageLoader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context)
                .data(urlStr)
                .target(ImageViewTarget(imageView))
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .size(Size(Dimension.Pixels(targetW), Dimension.Pixels(targetH)))
                .precision(Precision.INEXACT)
                .scale(Scale.FILL)
                .allowHardware(false)
                // On success it shows the image for its duration; on error it decodes the local
                // file if there is one, else reports the item's error.
                .listener(ImageLoadListener(timeoutJob, item, this, filePath, imageView, slot, imageSettled))
                .build()
            imageLoader.enqueue(request)
        }
    }

    /**
     * Reuses the slot's player and controller: it stops the player without releasing it, sets a
     * new progressive source, clears every controller field, installs a listener that ties
     * controller events to this item, and then prepares. The other slot stays on screen until the
     * first frame brings this one in.
     */
    internal fun loadVideo(item: PlaylistItem, uri: Uri, slot: Slot, startPositionMs: Long) {
        val player = if (slot == Slot.A) primaryPlayer else secondaryPlayer
        if (player == null) { reportError(item, "no_player"); return }
        val ctrl = controllerFor(slot)
        if (ctrl == null) { reportError(item, "no_controller"); return }
        val view = if (slot == Slot.A) primaryView else secondaryView
        val stillview = if (slot == Slot.A) primaryImage else secondaryImage

        // Reset telemetry
        stats = VideoTelemetry()

        // Stop current playback WITHOUT releasing surface
        player.stop()
        player.clearMediaItems()

        val mediaItem = MediaItem.fromUri(uri)
        val mediaSource = progressiveSourceFactory.createMediaSource(mediaItem)
        player.setMediaSource(mediaSource)

        stillview?.visibility = View.GONE

        // Show video view to receive surface callback — transparent until the transition runs
        view?.apply {
            alpha = 0f
            visibility = View.VISIBLE
        }

        // Stop the controller's previous jobs and reset its state
        ctrl.cancelJobs()
        ctrl.player = player
        ctrl.state = ControllerState.IDLE
        ctrl.resumeOffset = 0L
        ctrl.codec = null
        ctrl.decoder = null
        ctrl.recovering = false
        ctrl.stallStartMs = 0L
        ctrl.lastPosition = 0L
        ctrl.stalls = 0
        ctrl.lastStallTime = 0L
        ctrl.recoveryCount = 0
        ctrl.lastError = null

        // Captured so each callback can tell whether it still belongs to the current item.
        val itemId = item.id
        val index = currentIndex
        ctrl.listener = object : PlaybackController.Listener {
            override fun onFirstFrame() {
                updateStats(ctrl)
                // Recorded before the staleness check, so a late first frame still counts for its
                // asset.
                suspectTracker.recordFirstFrame(item.assetId)
                mainHandler.post {
                    if (index != currentIndex || playlist.getOrNull(index)?.id != itemId) return@post
                    Log.i("PlaybackEngine", "First frame rendered: ${item.name}")
                    // Only a rendered video frame clears the error streak. Images, PDFs, websites
                    // and YouTube items never reset it. The task also brings the video in and
                    // starts its safety timer.
                    VideoStartedTask(this@PlaybackEngine, item, ctrl, slot, index, itemId).run()
                }
            }
            override fun onHeartbeat(pos: Long, buffered: Long, total: Long) {
                updateStats(ctrl)
                // Heartbeats refresh the UI without checking the index.
                mainHandler.post { updateUiState(item) }
            }
            override fun onError(code: String, message: String?) {
                updateStats(ctrl)
                mainHandler.post {
                    // Only the item still playing is recorded in the suspect tracker, retried or
                    // counted toward the error streak.
                    if (index == currentIndex) VideoFailedTask(this@PlaybackEngine, ctrl, code, item, uri, slot, startPositionMs).run()
                }
            }
            override fun onCompleted() {
                updateStats(ctrl)
                mainHandler.post {
                    if (index == currentIndex) {
                        DispatchRunnable(this@PlaybackEngine, ctrl, item, 9).run()
                    }
                }
            }
        }

        // Prepare and play
        player.prepare()
        // Seeking after prepare lets a retry resume at startPositionMs; 0 starts from the
        // beginning.
        if (startPositionMs > 0) player.seekTo(startPositionMs)
        player.playWhenReady = true
        ctrl.prepare()
    }

    /**
     * Reports the item at currentIndex, so it must be called before the index moves. The duration
     * is wall-clock time since playCurrent started the item; for example, an item started 12,000
     * ms ago reports 12000.
     */
    fun reportItemCompleted(reason: String? = null, completed: Boolean = true) {
        if (playlist.isEmpty()) return
        val item = playlist.getOrNull(currentIndex) ?: return
        val duration = System.currentTimeMillis() - itemStartTime
        listener?.onItemCompleted(item, currentIndex, duration, completed, reason)
    }

    // ─── State ────────────────────────────────────────────────────────────────

    fun pause() {
        // Pauses only the player on screen and cancels the item timer; nothing here restarts them.
        setState(PlaybackState.PAUSED)
        activePlayer()?.pause()
        positionJob?.cancel()
    }

    fun activePlayer(): ExoPlayer? = if (activeSlot == Slot.A) primaryPlayer else secondaryPlayer

    /**
     * RELEASED is set first, so setState refuses every later change and playCurrent returns at
     * once. Players are released and nulled and the WebView is destroyed, so videos and web items
     * can no longer play on this engine.
     */
    fun release() {
        setState(PlaybackState.RELEASED)
        cancelJobs()
        primaryController?.cancelJobs()
        secondaryController?.cancelJobs()
        primaryPlayer?.release()
        secondaryPlayer?.release()
        primaryPlayer = null; secondaryPlayer = null
        webView?.destroy()
    }

    // Local cached file first (videos under 1 KB are treated as broken), then the item URL as a stream
    private fun resolveSource(item: PlaylistItem): Uri? {
        val cachedPath = assetCache.getCachedPath(item.assetId)
        if (cachedPath != null && File(cachedPath).exists()) {
            val file = File(cachedPath)
            // For example, a cached 600-byte video is passed over for the stream, while a 600-byte
            // image is still used.
            if (!isVideo(item) || file.length() >= 1024L) {
                return Uri.fromFile(file)
            }
            Log.w("PlaybackEngine", "Video file too small (${file.length()}B), trying stream: ${item.name}")
        }
        // For example, a quoted "//cdn.host/a.mp4" loses its quotes and gains https:, and a URL
        // beginning "https%3A" is percent-decoded once.
        var url = item.url.trim().removeSurrounding("\"").removeSurrounding("'")
        val uri: Uri? = if (url.isNotBlank()) {
            if (url.startsWith("//")) {
                url = "https:$url"
            } else if (url.startsWith("http%3A", ignoreCase = true) || url.startsWith("https%3A", ignoreCase = true)) {
                url = Uri.decode(url)
            }
            // toHttpUrlOrNull accepts only http and https, so any other scheme gives null here.
            url.toHttpUrlOrNull()?.toString()?.let { Uri.parse(it) }
        } else {
            null
        }
        if (uri != null) {
            Log.i("PlaybackEngine", "Cache-through stream: ${item.name} -> ${item.url.take(80)}")
            // Only the first caller for an asset starts a fetch; the entry is removed when the
            // fetch ends, so a later call can start another.
            if (prefetchingAssets.putIfAbsent(item.assetId, true) == null) {
                scope.launch(Dispatchers.IO) {
                    // Other items than videos go into the asset cache, where their next play finds
                    // them (AssetCleanupTask removes the entry when done).
                    if (!isVideo(item)) {
                        AssetCleanupTask(this@PlaybackEngine, item).run()
                        return@launch
                    }
                    try {
                        // Reads the whole stream through the cache factory and writes it into the
                        // shared cache. The call blocks until done, which is why it runs on the IO
                        // dispatcher.
                        CacheWriter(cacheDataSourceFactory.createDataSource(), DataSpec(uri), null, null).cache()
                    } catch (e: Exception) {
                        Log.w("PlaybackEngine", "Prefetch failed: ${item.name}", e)
                    } finally {
                        // Removed on success and on failure alike, so a later play can prefetch
                        // again.
                        prefetchingAssets.remove(item.assetId)
                    }
                }
            }
            return uri
        }
        if (item.url.isNotBlank()) {
            Log.e("PlaybackEngine", "Invalid/unparseable URL for ${item.name}: '${item.url}'")
        }
        return null
    }

    /**
     * Out-of-range indexes are clamped; for example, 10 on a 4-item list plays index 3. Unlike
     * advanceToNext, this bypasses both the cooldown and the transitioning flag.
     */
    fun skipTo(index: Int, startPositionMs: Long = 0) {
        if (playlist.isEmpty()) return
        currentIndex = index.coerceIn(0, playlist.size - 1)
        setState(PlaybackState.LOADING)
        playCurrent(startPositionMs)
    }

    /**
     * A sign-in, consent or captcha page took the place of the YouTube player
     * (PlaybackWebViewClient): the item is ended once, and playback moves on shortly after.
     */
    fun skipInterstitial() {
        val item = playlist.getOrNull(currentIndex) ?: return
        if (!isYoutube(item) || !youtubeEndHandled.compareAndSet(false, true)) return
        // Cancelled so the 30-minute YouTube timer cannot fire for this item.
        youtubeTimeoutJob?.cancel()
        reportItemCompleted("youtube_interstitial", false)
        scope.launch(Dispatchers.Main.immediate) { ShortDelayedRestartJob(this@PlaybackEngine).run() }
    }

    /**
     * SimpleCache allows only one instance per directory, so every engine shares this one. The
     * lock makes sure it is created only once, even when engines are built on different threads;
     * the 209,715,200-byte limit is 200 × 1024 × 1024.
     */
    companion object {
        @Volatile
        private var cacheInstance: SimpleCache? = null

        // One progressive cache shared by all engines (200 MB, least recently used evicted first)
        private fun sharedCache(context: Context): SimpleCache = synchronized(this) {
            cacheInstance ?: SimpleCache(
                File(context.cacheDir, "exo_progressive_cache").also { it.mkdirs() },
                LeastRecentlyUsedCacheEvictor(209_715_200L),
                StandaloneDatabaseProvider(context)
            ).also { cacheInstance = it }
        }
    }
}
