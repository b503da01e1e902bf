/*
 * Resume frame for ConfigRollbackManager.rollback, keeping key, source and an untyped version
 * value between suspensions.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VersionStepContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final ConfigRollbackManager owner;
    public Object result;
    public ConfigRollbackManager source;
    public Object version;

    public VersionStepContinuation(final ConfigRollbackManager owner, final Continuation<? super VersionStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit marks a resume, so rollback reuses this frame and continues at the saved
        // label with the stored values.
        this.label |= Integer.MIN_VALUE;
        return this.owner.rollback(null, this);
    }
}
