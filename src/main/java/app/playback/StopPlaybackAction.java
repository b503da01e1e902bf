package app.playback;

import androidx.media3.common.Player;

/**
 * Coroutine body that completes without suspending.
 */
public final class StopPlaybackAction extends b5.i_2 implements i5.p_2 {
    public final PlaybackEngine owner;

    public StopPlaybackAction(PlaybackEngine owner, z4.e_2 continuation) {
        super(2, continuation);
        this.owner = owner;
    }

    @Override
    public final z4.e_2 create(Object value, z4.e_2 continuation) {
        return new StopPlaybackAction(owner, continuation);
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        StopPlaybackAction action = (StopPlaybackAction) create(value, (z4.e_2) continuation);
        u4.i_2 unit = u4.i_2.a;
        action.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        a5.a coroutineSingletons = a5.a.COROUTINE_SUSPENDED;
        s1.b0_2.E0(result);
        // Order matters: the active player is stopped and emptied and the session's controller is
        // reset before advanceToNext2. A null player or controller is skipped, and advancing still
        // happens.
        Player exoPlayer = owner.activePlayer();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
        PlaybackController playbackController = owner.controllerFor(owner.activeSession);
        if (playbackController != null) {
            playbackController.reset();
        }
        owner.advanceToNext2();
        return u4.i_2.a;
    }
}
