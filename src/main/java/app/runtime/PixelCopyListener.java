package app.runtime;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

/**
 * Resumes the waiting continuation exactly once, with either the copied bitmap or the direct-draw
 * result.
 */
public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final CancellableContinuation continuation;
    public final Bitmap bitmap;
    public final ScreenshotUploader capturer;
    public final View view;

    public PixelCopyListener(CancellableContinuation continuation, Bitmap bitmap, ScreenshotUploader capturer, View view) {
        this.continuation = continuation;
        this.bitmap = bitmap;
        this.capturer = capturer;
        this.view = view;
    }

    @Override
    public final void onPixelCopyFinished(int copyResult) {
        // PixelCopy.SUCCESS is the only result for which the target bitmap holds the copied
        // pixels.
        if (copyResult == PixelCopy.SUCCESS) {
            continuation.resumeWith(bitmap);
            return;
        }
        // The copy failed, so fall back to drawing the view directly.
        bitmap.recycle();
        Intrinsics.checkNotNullExpressionValue(view, "$view");
        continuation.resumeWith(capturer.captureView(view));
    }
}
