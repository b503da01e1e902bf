/*
 * Holds SyncJournal.appendHistory's journal and JournalHistoryEntry while that method is
 * suspended. invokeSuspend calls appendHistory again with this object after storing the resumed
 * value.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadManifestContinuation extends ContinuationImpl {

    public final SyncJournal owner;
    public Object result;

    public JournalHistoryEntry entry;
    public SyncJournal loader;

    public int resultLabel;

    public LoadManifestContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit marks the frame as resuming.
        resultLabel = resultLabel | 0x80000000;
        return owner.appendHistory(null, this);
    }
}
