/*
 * Suspended state of Transaction.runPhase, keeping the callback, cursor, start time and store
 * between suspensions. Resuming calls runPhase again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class UpdateStepContinuation extends ContinuationImpl {
    public kotlin.jvm.functions.Function1 callback;
    public final Transaction owner;
    public SyncCursor cursor;
    public long startedAt;
    public Transaction store;
    public Object result;
    public int stateFlags;

    public UpdateStepContinuation(Transaction transaction, Continuation continuation) {
        super(continuation);
        this.owner = transaction;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags a resumption, so runPhase continues from these fields.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.runPhase(null, null, null, this);
    }
}
