/*
 * Resume frame for ConfigVersionManager.clearStaged; on resumption it records the step result and
 * calls clearStaged again with this frame.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClearStagedContinuation extends ContinuationImpl {
    public int label;
    public final ConfigVersionManager owner;
    public Object result;
    public ConfigVersionManager source;

    public ClearStagedContinuation(final ConfigVersionManager owner, final Continuation<? super ClearStagedContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the top bit lets clearStaged recognise this object as its own resumed frame
        // rather than a new caller.
        this.label |= Integer.MIN_VALUE;
        return this.owner.clearStaged(this);
    }
}
