/*
 * Resume frame for ConfigVersionManager.appendVersionHistory; key and source are kept here while
 * the call is suspended.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeleteStepContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final ConfigVersionManager owner;
    public Object result;
    public ConfigVersionManager source;

    public DeleteStepContinuation(final ConfigVersionManager owner, final Continuation<? super DeleteStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit tells appendVersionHistory this frame is a resume, so it continues from
        // label rather than beginning afresh.
        this.label |= Integer.MIN_VALUE;
        return this.owner.appendVersionHistory(null, this);
    }
}
