/*
 * Suspended state of SyncOrchestrator.runSyncCycle, holding the service, payload, size and
 * manifest between suspension points. Resuming re-enters runSyncCycle with this object.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class ManifestUpdateContinuation extends ContinuationImpl {
    public SyncOrchestrator service;
    public final SyncOrchestrator owner;
    public Object payload;
    public long size;
    public PlayerManifest manifest;
    public Object result;
    public int stateFlags;

    public ManifestUpdateContinuation(SyncOrchestrator syncOrchestrator, Continuation continuation) {
        super(continuation);
        this.owner = syncOrchestrator;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as resumed, so the saved fields are reused.
        this.stateFlags |= Integer.MIN_VALUE;
        return owner.runSyncCycle(this);
    }
}
