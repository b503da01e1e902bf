/*
 * Keeps the locals of SyncJournal.rollbackTxn alive between suspensions, including the local path,
 * checksum, asset id, and start and end times. Resuming calls rollbackTxn again with this object.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class ManifestLoadContinuation extends ContinuationImpl {
    public final SyncJournal owner;
    public String localPath;
    public long startTime;
    public Object result;
    public String checksum;
    public String assetId;
    public SyncJournal manifestLoader;
    public long endTime;
    public int stateFlags;

    public ManifestLoadContinuation(SyncJournal syncJournal, Continuation continuation) {
        super(continuation);
        this.owner = syncJournal;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumption of the same call.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.rollbackTxn(null, this);
    }
}
