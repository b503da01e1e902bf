/*
 * Resume frame for PolicyFetcher.fetchPolicies that keeps a DevicePolicies value in state, plus
 * source, across suspension.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResultStepContinuation extends ContinuationImpl {
    public int label;
    public DevicePolicies state;
    public final PolicyFetcher owner;
    public Object result;
    public PolicyFetcher source;

    public ResultStepContinuation(final PolicyFetcher owner, final Continuation<? super ResultStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit marks a resume, so fetchPolicies continues from label with the saved
        // policies.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchPolicies(null, this);
    }
}
