/*
 * Resume frame for TransactionStarter.begin, saving key, version and source while that call is
 * suspended.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StepContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final TransactionStarter owner;
    public Object result;
    public TransactionStarter source;
    public String version;

    public StepContinuation(final TransactionStarter owner, final Continuation<? super StepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Flagging label with the sign bit lets begin reuse this frame and resume at the stored
        // step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.begin(null, this);
    }
}
