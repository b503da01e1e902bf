/*
 * Saves SyncJournal.beginTxn's state across a suspension: the journal, key and name strings and a
 * timeout in milliseconds. invokeSuspend calls beginTxn again with this object.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DownloadAssetContinuation extends ContinuationImpl {

    public final SyncJournal owner;
    public Object result;

    public SyncJournal loader;
    public String key;
    public String name;
    public long timeoutMs;

    public int resultLabel;

    public DownloadAssetContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit on resultLabel marks the re-entry as a resumption.
        resultLabel = resultLabel | 0x80000000;
        return owner.beginTxn(null, null, this);
    }
}
