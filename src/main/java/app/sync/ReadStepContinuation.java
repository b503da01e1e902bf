/*
 * Resume frame for PolicyFetcher.loadCachedPolicies, holding source, the step label and the most
 * recent result.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadStepContinuation extends ContinuationImpl {
    public int label;
    public final PolicyFetcher owner;
    public Object result;
    public PolicyFetcher source;

    public ReadStepContinuation(final PolicyFetcher owner, final Continuation<? super ReadStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the sign bit means loadCachedPolicies resumes at the recorded step in this frame
        // rather than starting again.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadCachedPolicies(this);
    }
}
