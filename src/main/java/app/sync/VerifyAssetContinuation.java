/*
 * Saves SyncJournal.commitTxn's state across a suspension: the journal, key and name strings, and
 * an offset and a length. invokeSuspend calls commitTxn again with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VerifyAssetContinuation extends ContinuationImpl {

    public final SyncJournal owner;
    public Object result;

    public long length;
    public SyncJournal loader;
    public String key;
    public String name;
    public long offset;

    public int resultLabel;

    public VerifyAssetContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Setting the sign bit marks the call as a resumption.
        resultLabel = resultLabel | 0x80000000;
        return owner.commitTxn(this);
    }
}
