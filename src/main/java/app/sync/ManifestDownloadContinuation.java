/*
 * Carries the state of SyncOrchestrator.runTransaction across suspensions. The service, stage
 * value, payload, store and manifest are kept here, and resuming re-enters runTransaction with
 * this object.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class ManifestDownloadContinuation extends ContinuationImpl {
    public SyncOrchestrator service;
    public final SyncOrchestrator owner;
    public int stage;
    public Object result;
    public Object payload;
    public Transaction store;
    public PlayerManifest manifest;
    public int stateFlags;

    public ManifestDownloadContinuation(SyncOrchestrator syncOrchestrator, Continuation continuation) {
        super(continuation);
        this.owner = syncOrchestrator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit signals a resumed call, so runTransaction reads these saved fields.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.runTransaction(null, this);
    }
}
