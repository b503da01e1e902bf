/*
 * Resume frame for PolicyFetcher.persistPolicies, holding only the step label and the latest
 * result.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CountStepContinuation extends ContinuationImpl {
    public int label;
    public final PolicyFetcher owner;
    public Object result;

    public CountStepContinuation(final PolicyFetcher owner, final Continuation<? super CountStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Marking label's sign bit means persistPolicies carries on at the saved step instead of
        // starting over.
        this.label |= Integer.MIN_VALUE;
        return this.owner.persistPolicies(null, this);
    }
}
