/*
 * Resume frame for SyncOrchestrator.initialize, storing key and source while that call waits at a
 * suspension point.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class OrchestratorInitContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final SyncOrchestrator owner;
    public Object result;
    public SyncOrchestrator source;

    public OrchestratorInitContinuation(final SyncOrchestrator owner, final Continuation<? super OrchestratorInitContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit flags a resume, so initialize reuses this frame and continues from the
        // saved label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.initialize(null, this);
    }
}
