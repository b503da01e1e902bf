/*
 * Resume frame for PlaylistManifestFetcher.loadCachedManifest, keeping source, the step label and
 * the latest result.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PhaseStepContinuation extends ContinuationImpl {
    public int label;
    public final PlaylistManifestFetcher owner;
    public Object result;
    public PlaylistManifestFetcher source;

    public PhaseStepContinuation(final PlaylistManifestFetcher owner, final Continuation<? super PhaseStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Marking the top bit lets loadCachedManifest tell this resumed frame from a caller's
        // continuation and carry on at label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.loadCachedManifest(this);
    }
}
