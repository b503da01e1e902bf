/*
 * Resume frame for the no-argument ConfigVersionManager.initialize, keeping both source and target
 * across a suspension.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PurgeStepContinuation extends ContinuationImpl {
    public int label;
    public final ConfigVersionManager owner;
    public Object result;
    public ConfigVersionManager source;
    public ConfigVersionManager target;

    public PurgeStepContinuation(final ConfigVersionManager owner, final Continuation<? super PurgeStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit tells initialize that this frame is being resumed, so it continues from
        // label with the saved managers.
        this.label |= Integer.MIN_VALUE;
        return this.owner.initialize(this);
    }
}
