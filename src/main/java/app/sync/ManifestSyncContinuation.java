/*
 * Suspended state of Transaction.commit, keeping the store and the resumed result. Resuming calls
 * commit again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class ManifestSyncContinuation extends ContinuationImpl {
    public Transaction store;
    public Object result;
    public final Transaction owner;
    public int stateFlags;

    public ManifestSyncContinuation(Transaction transaction, Continuation continuation) {
        super(continuation);
        this.owner = transaction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells commit to continue from this saved frame.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.commit(this);
    }
}
