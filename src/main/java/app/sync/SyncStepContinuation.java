/*
 * Holds MediaDownloader.ensureAsset's state while it is suspended: an input, a store, a key string
 * and an index. invokeSuspend calls ensureAsset again with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncStepContinuation extends ContinuationImpl {

    public final MediaDownloader owner;
    public Object result;

    public Object input;
    public Object store;
    public String key;

    public int index;
    public int resultLabel;

    public SyncStepContinuation(MediaDownloader mediadownloader, Continuation continuation) {
        super(continuation);
        owner = mediadownloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit on resultLabel marks the re-entry as a resumption.
        resultLabel = resultLabel | 0x80000000;
        return owner.ensureAsset(null, this);
    }
}
