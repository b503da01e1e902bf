/*
 * Resume frame for ConfigRollbackManager.clearStaging, storing key and source while the call is
 * suspended.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class KeyStepContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final ConfigRollbackManager owner;
    public Object result;
    public ConfigRollbackManager source;

    public KeyStepContinuation(final ConfigRollbackManager owner, final Continuation<? super KeyStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the sign bit lets clearStaging tell this resumed frame apart from a fresh caller
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.clearStaging(null, this);
    }
}
