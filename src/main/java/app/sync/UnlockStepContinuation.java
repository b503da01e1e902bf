/*
 * Resume frame for SyncQueue.pollReady, holding a Mutex and the source queue across a suspension.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class UnlockStepContinuation extends ContinuationImpl {
    public int label;
    public Mutex mutex;
    public final SyncQueue owner;
    public Object result;
    public SyncQueue source;

    public UnlockStepContinuation(final SyncQueue owner, final Continuation<? super UnlockStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the sign bit tells pollReady this frame is a resume, so it continues from label
        // with the saved mutex.
        this.label |= Integer.MIN_VALUE;
        return this.owner.pollReady(this);
    }
}
