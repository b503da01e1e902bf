package app.runtime;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Keeps capture's suspended state between resumptions; label records where capture continues.
 */
public final class CaptureContinuation extends ContinuationImpl {
    public ScreenshotUploader capturer;
    public Object result;
    public Object savedC;
    public Object savedD;
    public Object savedE;
    public Object savedF;
    public Object savedG;
    public String savedH;
    public int label;
    public final ScreenshotUploader outer;

    public CaptureContinuation(ScreenshotUploader screenshotUploader, Continuation continuation) {
        super(continuation);
        this.outer = screenshotUploader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resume; capture gets only null arguments, so its inputs come from
        // the saved fields here.
        this.label |= Integer.MIN_VALUE;
        return this.outer.capture(null, null, null, this);
    }
}
