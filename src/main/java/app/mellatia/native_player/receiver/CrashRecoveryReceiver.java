/*
 * Relaunches PlayerActivity on any broadcast it receives, as a fresh task carrying a boolean extra
 * "crash_recovery" set to true, after logging a warning.
 */
package app.mellatia.native_player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.mellatia.native_player.ui.PlayerActivity;

public final class CrashRecoveryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("CrashRecovery", "Restarting player after crash");

        final Intent launch = new Intent(context, PlayerActivity.class);
        // A receiver context has no activity task, so NEW_TASK is needed; CLEAR_TASK discards any
        // activities still in that task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launch.putExtra("crash_recovery", true);

        context.startActivity(launch);
    }
}
