/*
 * Keeps SyncJournal.failTxn's journal and its key and name strings while that method is suspended.
 * invokeSuspend passes the resumed value back by calling failTxn with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchVersionContinuation extends ContinuationImpl {

    public final SyncJournal owner;
    public Object result;

    public SyncJournal loader;

    public String key;
    public String name;

    public int resultLabel;

    public FetchVersionContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Sets the sign bit so failTxn resumes this frame.
        resultLabel = resultLabel | 0x80000000;
        return owner.failTxn(null, this);
    }
}
