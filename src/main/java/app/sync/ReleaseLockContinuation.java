/*
 * Keeps the state of SyncQueue.retry across suspensions: a Mutex, a SyncTask and the queue.
 * invokeSuspend stores the resumed value and re-enters retry with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class ReleaseLockContinuation extends ContinuationImpl {

    public final SyncQueue owner;
    public Object result;

    public Mutex lock;

    public SyncTask entry;
    public SyncQueue store;

    public int resultLabel;

    public ReleaseLockContinuation(SyncQueue syncQueue, Continuation continuation) {
        super(continuation);
        owner = syncQueue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit of resultLabel marks the call as a resumption of this frame.
        resultLabel = resultLabel | 0x80000000;
        return owner.retry(null, this);
    }
}
