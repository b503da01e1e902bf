/*
 * Resume frame for SyncOrchestrator.drainQueue that keeps a SyncTask in entry, plus source, across
 * a suspension.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DrainQueueContinuation extends ContinuationImpl {
    public SyncTask entry;
    public int label;
    public final SyncOrchestrator owner;
    public Object result;
    public SyncOrchestrator source;

    public DrainQueueContinuation(final SyncOrchestrator owner, final Continuation<? super DrainQueueContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Flagging label with the sign bit makes drainQueue pick up from the recorded step using
        // this same frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.drainQueue(this);
    }
}
