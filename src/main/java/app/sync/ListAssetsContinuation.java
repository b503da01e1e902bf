/*
 * Suspended state for MediaDownloader.listAssetIdsByLru, holding only the resumed result and the
 * flags. Resuming calls that method again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class ListAssetsContinuation extends ContinuationImpl {
    public Object result;
    public final MediaDownloader owner;
    public int stateFlags;

    public ListAssetsContinuation(MediaDownloader downloader, Continuation continuation) {
        super(continuation);
        this.owner = downloader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.listAssetIdsByLru(this);
    }
}
