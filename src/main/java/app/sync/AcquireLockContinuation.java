/*
 * Keeps the state of SyncQueue.enqueue while it is suspended: the Mutex, a SyncTask and the queue
 * are held between suspensions. invokeSuspend calls enqueue again with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class AcquireLockContinuation extends ContinuationImpl {

    public final SyncQueue owner;
    public Object result;

    public Mutex lock;

    public SyncTask entry;
    public SyncQueue store;

    public int resultLabel;

    public AcquireLockContinuation(SyncQueue syncQueue, Continuation continuation) {
        super(continuation);
        owner = syncQueue;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit of resultLabel is set before enqueue is re-entered, so that call is treated
        // as a resumption of this frame.
        resultLabel = resultLabel | 0x80000000;
        return owner.enqueue(null, this);
    }
}
