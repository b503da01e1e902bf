package app.playback;

import androidx.media3.common.Player;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body that completes without suspending: it stops the item on screen and moves on.
 */
public final class StopPlaybackAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlaybackEngine owner;

    public StopPlaybackAction(PlaybackEngine owner, Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StopPlaybackAction(owner, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        StopPlaybackAction action = (StopPlaybackAction) create(value, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Order matters: the active player is stopped and emptied and the session's controller is
        // reset before advanceToNext. A null player or controller is skipped, and advancing still
        // happens.
        Player exoPlayer = owner.activePlayer();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
        PlaybackController playbackController = owner.controllerFor(owner.getActiveSlot());
        if (playbackController != null) {
            playbackController.reset();
        }
        owner.advanceToNext();
        return Unit.INSTANCE;
    }
}
