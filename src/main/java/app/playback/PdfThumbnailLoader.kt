package app.playback

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import android.widget.ImageView
import app.mellatia.native_player.data.model.PlaylistItem
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.Request
import kotlin.jvm.internal.Ref

internal class PdfThumbnailLoader(
    private val uri: Uri,
    private val engine: PlaybackEngine,
    private val item: PlaylistItem,
    private val view: ImageView,
    private val slot: Slot,
) {

    /**
     * Shows each page for an equal share of the item's duration, then ends the item. Any exception,
     * including a failed download, is reported as the item's error. The renderer and its file
     * are closed in finally, also when the item is skipped during a page or a page fails.
     */
    suspend fun load(scope: CoroutineScope) {
        var pfd: ParcelFileDescriptor? = null
        var renderer: PdfRenderer? = null
        try {
            val file = when (uri.scheme) {
                "file" -> File(uri.path ?: throw Exception("No path"))
                else -> {
                    val tmp = File(engine.context.cacheDir, "pdf_${item.id}.pdf")
                    val req = Request.Builder().url(uri.toString()).build()
                    engine.httpClient.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) throw Exception("Download failed:${resp.code}")
                        tmp.outputStream().use { out -> resp.body?.byteStream()?.copyTo(out) }
                    }
                    tmp
                }
            }

            pfd           = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer      = PdfRenderer(pfd)
            val pageCount = renderer.pageCount

            // An empty document is reported instead of shown. Stopping here also keeps the
            // division below from running with zero pages.
            if (pageCount == 0) {
                withContext(Dispatchers.Main) { engine.reportError(item, "pdf_empty") }
                return
            }

            val totalMs    = if (item.durationMs > 0) item.durationMs else engine.settings.imageDefaultDurationMs
            // Each page's time is capped at 3 s. For example, 20_000 ms over 4 pages gives 3_000
            // ms, and over 10 pages gives 2_000 ms.
            val perPageMs  = minOf(totalMs / pageCount, 3_000L)
            val screenW    = maxOf(engine.screenWidth(), 1280)
            val screenH    = maxOf(engine.screenHeight(), 720)

            val prevBitmapRef = Ref.ObjectRef<Bitmap?>()

            for (page in 0 until pageCount) {
                // Cancellation is checked only between pages. After a break, the renderer is still
                // closed in finally.
                if (!scope.isActive) break
                val pdfPage = renderer.openPage(page)
                // The page is rendered at twice its point size, bounded by a screen size that
                // never goes below 1280x720.
                val w = minOf(pdfPage.width * 2, screenW)
                val h = minOf(pdfPage.height * 2, screenH)
                // The renderer draws into ARGB_8888 only, 4 bytes per pixel, so a 1280x720 page
                // takes about 3.7 MB.
                val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                pdfPage.use { it.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY) }

                val prev = prevBitmapRef
                withContext(Dispatchers.Main) {
                    ImageRevealJob(view, bmp, prev, page, engine, slot, item).run()
                }
                delay(perPageMs)
            }

            withContext(Dispatchers.Main) { ItemEndTimer(0L, engine, item).run() }

        } catch (e: Exception) {
            Log.e("PlaybackEngine", "PDF error:${e.message}", e)
            withContext(Dispatchers.Main) { engine.reportError(item, "pdf_error:${e.message}") }
        } finally {
            renderer?.close(); pfd?.close()
        }
    }
}
