package app.player

import androidx.media3.common.Format
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.work.impl.Processor
import app.concurrent.TaskHandle
import app.concurrent.TaskQueue
import app.concurrent.TaskResult
import app.emoji.EmojiProviderHolder
import app.model.EmojiLoadCallback
import app.mellatia.native_player.data.model.PlaylistItem
import app.playback.AssetHealth
import app.playback.AssetHealthTracker
import app.playback.PlaybackEngine
import app.playback.PlaybackItemHandle
import app.playback.PlaybackState
import app.scheduling.SchedulerListener
import app.scheduling.SchedulerTask
import app.scheduling.WorkFunctions
import app.util.Utilities
import app.work.SchedulerLog
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runnable that performs one of several deferred actions, chosen by [taskType],
 * on the three captured objects.
 */
class DispatchRunnable(
    val target: Any?,
    val callback: Any?,
    val payload: Any?,
    val taskType: Int
) : Runnable {
    override fun run() {
        // Only case 8 reassigns this. If get() is interrupted or fails, it stays true, so
        // listeners are told reschedule = true.
        var finished = true
        // Values other than 0–6 and 8, including 7, take the else branch and are cast as playback
        // objects.
        when (taskType) {
            0 -> {
                val emojiProvider = target as EmojiProviderHolder
                val emojiCallback = callback as EmojiLoadCallback
                val emojiExecutor = payload as ThreadPoolExecutor
                try {
                    // A missing font config throws here, so it takes the same failure path as a
                    // load error.
                    val fontRequest = Utilities.createFontConfig(emojiProvider.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    
                    val holder = fontRequest.metadataLoader as FontProviderState
                    val lock = holder.lock
                    // The executor is assigned under the holder's own lock, so code that reads it
                    // under that lock sees the new value.
                    synchronized(lock) {
                        holder.executor = emojiExecutor
                    }
                    
                    val adapter = FontLoadCallback(emojiCallback, emojiExecutor)
                    fontRequest.metadataLoader.load(adapter)
                } catch (throwable: Throwable) {
                    emojiCallback.onFailed(throwable)
                    emojiExecutor.shutdown()
                    return
                }
                return
            }
            // Cases 1–6 only cast the three objects and forward them. A type mismatch throws
            // ClassCastException before any call.
            1 -> {
                val throttleQueue = target as TaskQueue
                Util.a(throttleQueue, callback as Runnable, payload)
                return
            }
            2 -> {
                val delegate = target as TaskHandle
                val mainBehavior = callback as TaskQueue
                val token = payload as TaskResult
                Util.d(delegate, mainBehavior, token)
                return
            }
            3 -> {
                val dispatcher = target as AudioRendererEventListener.EventDispatcher
                val format = callback as Format
                val decoderInfo = payload as DecoderReuseEvaluation
                AudioRendererEventListener.EventDispatcher.j(dispatcher, format, decoderInfo)
                return
            }
            4 -> {
                val dispatcher = target as DrmSessionEventListener.EventDispatcher
                val listener = callback as DrmSessionEventListener
                val error = payload as Exception
                DrmSessionEventListener.EventDispatcher.c(dispatcher, listener, error)
                return
            }
            5 -> {
                val dispatcher = target as MediaSourceEventListener.EventDispatcher
                val listener = callback as MediaSourceEventListener
                val loadEvent = payload as MediaLoadData
                MediaSourceEventListener.EventDispatcher.e(dispatcher, listener, loadEvent)
                return
            }
            6 -> {
                val dispatcher = target as VideoRendererEventListener.EventDispatcher
                val format = callback as Format
                val decoderInfo = payload as DecoderReuseEvaluation
                VideoRendererEventListener.EventDispatcher.b(dispatcher, format, decoderInfo)
                return
            }
            8 -> {
                // A task finished: read whether it needs rescheduling, drop it and notify listeners.
                val scheduler = target as Processor
                val future: Future<*> = callback as TaskHandle
                val task = payload as SchedulerTask
                
                try {
                    finished = future.get() as Boolean
                } catch (e: InterruptedException) {
                } catch (e: ExecutionException) {
                }
                
                val lock = scheduler.k
                synchronized(lock) {
                    val workSpec = WorkFunctions.generationalId(task.workSpec)
                    val id = workSpec.workSpecId
                    // The identity comparison (===) means b runs only when c returns this exact
                    // task object, not merely one with the same id.
                    if (scheduler.c(id) === task) {
                        scheduler.b(id)
                    }
                    SchedulerLog.get().debug(Processor.l, Processor::class.java.simpleName + " " + id + " executed; reschedule = " + finished)
                    // Every listener is called while the lock is still held.
                    val iterator = scheduler.j.iterator()
                    while (iterator.hasNext()) {
                        val listener = iterator.next() as SchedulerListener
                        listener.onExecuted(workSpec, finished)
                    }
                }
                return
            }
            else -> {
                val engine = target as PlaybackEngine
                val item = callback as PlaybackItemHandle
                val playlistItem = payload as PlaylistItem
                
                // The pending job is cancelled before the new item is bound, so it cannot act on
                // the previous binding.
                engine.pendingJob?.cancel()
                PlaybackEngine.bindController(engine, item)
                // Lower the asset's non-zero counters before restarting playback.
                val tracker = engine.assetHealth
                val assetId = playlistItem.assetId
                synchronized(tracker) {
                    val health = tracker.entries[assetId] as AssetHealth?
                    if (health != null) {
                        // Each counter drops by one but never below zero. For example,
                        // failureCount 3 becomes 2, and 0 stays 0. The entry is saved even if
                        // neither counter changed.
                        var failures = health.failureCount
                        if (failures > 0) {
                            failures--
                            health.failureCount = failures
                        }
                        var stalls = health.stallCount
                        if (stalls > 0) {
                            stalls--
                            health.stallCount = stalls
                        }
                        AssetHealthTracker.save(health)
                    }
                }
                engine.retryCount = 0
                
                // Playback restarts only in these two states; in any other state only the counters
                // and retry count change.
                if (engine.state.value == PlaybackState.PLAYING || engine.state.value == PlaybackState.TRANSITIONING) {
                    engine.reload(null, true)
                    engine.resume()
                }
                return
            }
        }
    }
}
