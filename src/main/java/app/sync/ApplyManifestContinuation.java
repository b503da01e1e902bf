/*
 * Holds the suspended state of DeviceConfigFetcher.fetchManifest, meaning the fetcher and a
 * PlayerManifest. invokeSuspend stores the resumed value in result and calls fetchManifest again
 * with this object.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ApplyManifestContinuation extends ContinuationImpl {

    public final DeviceConfigFetcher owner;
    public Object result;

    public DeviceConfigFetcher store;

    public PlayerManifest manifest;

    public int resultLabel;

    public ApplyManifestContinuation(DeviceConfigFetcher deviceconfigfetcher, Continuation continuation) {
        super(continuation);
        owner = deviceconfigfetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // The sign bit tells the re-entered fetchManifest that it is resuming this frame.
        resultLabel = resultLabel | 0x80000000;
        return owner.fetchManifest(null, this);
    }
}
