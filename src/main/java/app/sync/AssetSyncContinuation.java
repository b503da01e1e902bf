/*
 * Saves the store, the asset id and the resumed result for Transaction.fail across suspensions.
 * Resuming re-enters fail with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class AssetSyncContinuation extends ContinuationImpl {
    public Transaction store;
    public Object result;
    public final Transaction owner;
    public String assetId;
    public int stateFlags;

    public AssetSyncContinuation(Transaction transaction, Continuation continuation) {
        super(continuation);
        this.owner = transaction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumed call, so fail continues from the saved state.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.fail(null, this);
    }
}
