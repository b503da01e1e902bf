/*
 * Resume frame for PlaylistManifestFetcher.cacheManifest, keeping a PlayerManifest and the source
 * fetcher between suspensions.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ManifestStepContinuation extends ContinuationImpl {
    public int label;
    public PlayerManifest manifest;
    public final PlaylistManifestFetcher owner;
    public Object result;
    public PlaylistManifestFetcher source;

    public ManifestStepContinuation(final PlaylistManifestFetcher owner, final Continuation<? super ManifestStepContinuation> continuation) {
        super((Continuation)continuation);
        this.owner = owner;
    }

    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Flagging label with the sign bit tells cacheManifest this is its own frame being
        // resumed, so it continues from the recorded step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.cacheManifest(null, this);
    }
}
