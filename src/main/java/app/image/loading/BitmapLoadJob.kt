package app.image.loading

import android.graphics.Bitmap
import r2.l_2
import w2.k_2
import x2.h_2

internal class BitmapLoadJob(
    private val request: k_2,
    private val loader: RequestLoader,
    private val target: h_2,
    private val callback: RequestCallback,
    private val manifest: Bitmap?,
) {
    suspend fun run(): Any? {
        // The request is passed twice, with 0. The last flag is true only when a bitmap was
        // supplied.
        val job = l_2(
            request,
            loader.interceptors,
            0,
            request,
            target,
            callback,
            manifest !== null,
        )
        return job.b(request)
    }

}
