/*
 * Carries SyncJournal.updatePhase across suspensions by keeping a Map, the journal and a
 * SyncCursor. invokeSuspend calls updatePhase again with this object once resumed.
 */
package app.sync;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreEntriesContinuation extends ContinuationImpl {

    public final SyncJournal owner;
    public Object result;

    public Map map;
    public SyncJournal loader;

    public SyncCursor entry;

    public int resultLabel;

    public StoreEntriesContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Sets the sign bit so updatePhase treats the call as resuming this frame.
        resultLabel = resultLabel | 0x80000000;
        return owner.updatePhase(null, null, this);
    }
}
