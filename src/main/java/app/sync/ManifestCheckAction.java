/*
 * Suspending one-argument lambda that inspects a PlayerManifest and logs a warning through the
 * orchestrator's state store when it has no playlist and an empty schedule; it finishes without
 * suspending.
 */
package app.sync;

import app.mellatia.native_player.data.model.PlayerManifest;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class ManifestCheckAction extends SuspendLambda implements Function1<Object, Object> {
    public final PlayerManifest manifest;
    public final SyncOrchestrator orchestrator;

    public ManifestCheckAction(final PlayerManifest manifest, final SyncOrchestrator orchestrator, final Continuation<? super ManifestCheckAction> continuation) {
        super(1, (Continuation)continuation);
        this.manifest = manifest;
        this.orchestrator = orchestrator;
    }

    /**
     * Builds a fresh instance over the same manifest and orchestrator, bound to the given
     * completion, so each invoke runs on its own state.
     */
    public final Continuation<Unit> create(final Continuation<?> continuation) {
        return (Continuation)new ManifestCheckAction(this.manifest, this.orchestrator, (Continuation)continuation);
    }

    public final Object invoke(final Object o) {
        return ((ManifestCheckAction)(Continuation)this.create((Continuation<?>)o)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(final Object o) {
        // Rethrows when the incoming value is a failure; otherwise that value goes unused.
        ResultKt.throwOnFailure(o);
        // Both must hold, and the check only logs, so a manifest with a playlist or any schedule
        // entry passes silently and none throws.
        if (this.manifest.getPlaylist() == null && this.manifest.getSchedule().isEmpty()) {
            this.orchestrator.stateStore.log(LogLevel.WARN, SyncPhase.FETCHING_MANIFEST, "Manifest has no playlist and no schedule", null);
        }
        return Unit.INSTANCE;
    }
}
