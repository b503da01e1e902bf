/*
 * Carries SyncJournal.recoverTxn across suspensions by keeping the journal, a SyncCursor, the key,
 * name and path strings and a start time. invokeSuspend calls recoverTxn with this object once
 * resumed.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CommitContinuation extends ContinuationImpl {

    public final SyncJournal owner;
    public Object result;

    public String key;

    public SyncJournal loader;
    public long startedAt;

    public SyncCursor entry;

    public String name;
    public String path;

    public int resultLabel;

    public CommitContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Marks the frame as resuming before recoverTxn is called again.
        resultLabel = resultLabel | 0x80000000;
        return owner.recoverTxn(this);
    }
}
