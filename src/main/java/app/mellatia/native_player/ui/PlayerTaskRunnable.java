/*
 * Wraps a deferred call on a PlayerActivity as a Runnable: kind picks the target, payload carries
 * its data, and tag is passed through unchanged.
 */
package app.mellatia.native_player.ui;

import app.mellatia.native_player.data.model.PlayerManifest;

import java.util.List;

public final class PlayerTaskRunnable implements Runnable {
    public final int kind;
    public final PlayerActivity activity;
    public final Object payload;
    public final String tag;

    public PlayerTaskRunnable(PlayerActivity activity, Object payload, String tag, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Kind 0 sends a PlayerManifest to LocalSchedulerFallback, and any other value treats
        // payload as a List. A wrong payload type therefore fails with ClassCastException only
        // when run executes.
        switch (this.kind) {
            case 0:
                LocalSchedulerFallback.submitPlaylistToEngine(
                        this.activity, (PlayerManifest) this.payload, this.tag);
                break;
            default:
                this.activity.loadPlaylistToPlayer(
                        (List) this.payload, this.tag);
                break;
        }
    }
}
