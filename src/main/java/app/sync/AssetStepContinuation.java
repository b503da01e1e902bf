/*
 * Resume frame for ConfigVersionManager.activate, holding key and source across each suspension
 * along with the step label.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AssetStepContinuation extends ContinuationImpl {
    public String key;
    public int label;
    public final ConfigVersionManager owner;
    public Object result;
    public ConfigVersionManager source;

    public AssetStepContinuation(final ConfigVersionManager owner, final Continuation<? super AssetStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit flags a resume, so activate reuses this frame instead of wrapping a
        // caller's continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.activate(null, this);
    }
}
