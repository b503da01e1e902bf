package app.runtime

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import app.mellatia.native_player.data.local.PendingScreenshotDao
import app.mellatia.native_player.data.local.PendingScreenshotEntity
import app.mellatia.native_player.service.ScreenshotMeta
import app.supabase.SupabaseApi
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Screenshots of the player window (the ScreenshotService): [capture] copies the window, saves it
 * as a JPEG in the cache, queues it in pending_screenshots and sends the queue to the backend
 * (edge function player-upload-screenshot); [periodicCaptureLoop] captures on an interval.
 */
class ScreenshotUploader(
    context: Context,
    private val screenshotDao: PendingScreenshotDao,
    private val manifestSync: ManifestSyncManager,
    private val telemetry: Telemetry,
    private val httpClient: OkHttpClient,
    private val gson: Gson,
) {
    /** The player's window; nothing is captured until the activity sets it. */
    var window: Window? = null
    var captureJob: Job? = null
    private val dir = File(context.cacheDir, "screenshots")

    suspend fun periodicCaptureLoop(intervalMs: Long) = coroutineScope {
        PeriodicCaptureLoop(intervalMs, this@ScreenshotUploader).run(this)
    }

    /**
     * Captures the window for [trigger] ("periodic", "on_demand", "incident"), with the incident
     * and context recorded in its meta, queues it and sends the queue. Failures are only logged.
     */
    suspend fun capture(trigger: String, incidentId: String? = null, context: Map<String, Any>? = null) {
        val window = window ?: return run { Log.w(TAG, "No window to capture ($trigger)") }
        val screenId = manifestSync.screenId ?: manifestSync.screenCode ?: return run { Log.w(TAG, "Not paired, no screenshot") }
        try {
            val bitmap = withContext(Dispatchers.Main) { WindowScreenshotCapture(window, this@ScreenshotUploader).capture() }
                ?: return run { Log.w(TAG, "Window capture gave no image ($trigger)") }
            dir.mkdirs()
            val file = File(dir, "screenshot-${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            val meta = ScreenshotMeta(screenId, trigger, incidentId, width = bitmap.width, height = bitmap.height, context = context)
            bitmap.recycle()
            screenshotDao.insert(PendingScreenshotEntity(filePath = file.absolutePath, metaJson = gson.toJson(meta)))
        } catch (e: Exception) {
            Log.w(TAG, "Screenshot capture failed ($trigger)", e)
            return
        }
        uploadPending()
    }

    /** Sends the queue oldest first; a sent file is deleted, and a failed send waits for the next capture. */
    suspend fun uploadPending(): Unit = withContext(Dispatchers.IO) {
        val api = telemetry.api
        for (shot in screenshotDao.getPending()) {
            val file = File(shot.filePath)
            if (file.exists()) {
                val body = gson.toJson(
                    mapOf(
                        "meta" to JsonParser.parseString(shot.metaJson ?: "{}"),
                        "captured_at" to shot.capturedAt,
                        "image_jpeg_base64" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP),
                    ),
                )
                val request = Request.Builder().url(api.baseUrl + "/functions/v1/player-upload-screenshot")
                    .headers(SupabaseApi.buildHeaders(api))
                    .post(body.toRequestBody(api.jsonMediaType)).build()
                val sent = try { httpClient.newCall(request).execute().use { it.isSuccessful } } catch (e: Exception) { false }
                if (!sent) {
                    Log.w(TAG, "Screenshot upload failed, kept in queue")
                    return@withContext
                }
                file.delete()
            }
            screenshotDao.markUploaded(shot.id)
        }
        screenshotDao.cleanUploaded()
    }

    /** Draws [view] into a bitmap, where PixelCopy is missing or fails; null before layout. */
    fun captureView(view: View): Bitmap? = try {
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    } catch (e: Exception) {
        null
    }

    private companion object {
        const val TAG = "Screenshot"
    }
}
