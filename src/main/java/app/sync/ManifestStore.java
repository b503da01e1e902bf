/*
 * Resume frame for ManifestActivator.activate, saving a PlayerManifest, source and a boolean in
 * stateStore while the call is suspended.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ManifestStore extends ContinuationImpl {
    public int label;
    public PlayerManifest manifest;
    public final ManifestActivator owner;
    public Object result;
    public ManifestActivator source;
    public boolean stateStore;

    public ManifestStore(final ManifestActivator owner, final Continuation<? super ManifestStore> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit lets activate recognise this frame as a resume and pick up at the stored
        // label rather than restart.
        this.label |= Integer.MIN_VALUE;
        return this.owner.activate(null, this);
    }
}
