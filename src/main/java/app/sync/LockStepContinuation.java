/*
 * Resume frame for SyncQueue.removeInFlight that keeps the key, the source queue and a Mutex
 * across suspension.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class LockStepContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public Mutex mutex;
    public final SyncQueue owner;
    public Object result;
    public SyncQueue source;

    public LockStepContinuation(final SyncQueue owner, final Continuation<? super LockStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit marks a resume, so removeInFlight continues from label with the saved mutex
        // and key.
        this.label |= Integer.MIN_VALUE;
        return this.owner.removeInFlight(null, this);
    }
}
