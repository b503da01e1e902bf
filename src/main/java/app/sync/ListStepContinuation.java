/*
 * Resume frame for ManifestActivator.markReady, holding source, the step label and the last
 * result.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListStepContinuation extends ContinuationImpl {
    public int label;
    public final ManifestActivator owner;
    public Object result;
    public ManifestActivator source;

    public ListStepContinuation(final ManifestActivator owner, final Continuation<? super ListStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // With the top bit set, markReady resumes at the saved label using this frame instead of
        // allocating a new one.
        this.label |= Integer.MIN_VALUE;
        return this.owner.markReady(this);
    }
}
