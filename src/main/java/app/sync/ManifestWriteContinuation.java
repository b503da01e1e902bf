/*
 * Resume frame for ManifestActivator.stage, holding the PlayerManifest and source across each
 * suspension point.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ManifestWriteContinuation extends ContinuationImpl {
    public int label;
    public PlayerManifest manifest;
    public final ManifestActivator owner;
    public Object result;
    public ManifestActivator source;

    public ManifestWriteContinuation(final ManifestActivator owner, final Continuation<? super ManifestWriteContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Setting the sign bit makes stage treat this object as its resumed frame and continue
        // from label instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stage(null, this);
    }
}
