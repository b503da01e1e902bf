/*
 * Resume frame for ManifestActivator.restoreState, keeping source and the step label between
 * suspensions.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RecordStepContinuation extends ContinuationImpl {
    public int label;
    public final ManifestActivator owner;
    public Object result;
    public ManifestActivator source;

    public RecordStepContinuation(final ManifestActivator owner, final Continuation<? super RecordStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // With the top bit set, restoreState recognises this as its own frame and carries on at
        // label instead of starting afresh.
        this.label |= Integer.MIN_VALUE;
        return this.owner.restoreState(this);
    }
}
