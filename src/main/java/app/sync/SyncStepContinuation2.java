package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class SyncStepContinuation2 extends ContinuationImpl {
    public Object result;
    public final MediaDownloader owner;
    public int stateFlags;

    public SyncStepContinuation2(MediaDownloader downloader, Continuation continuation) {
        super(continuation);
        this.owner = downloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of stateFlags before re-entering listAssetIdsByLru, which takes nothing
        // besides this continuation.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.listAssetIdsByLru(this);
    }
}
