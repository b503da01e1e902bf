/*
 * Receives package installer status broadcasts and only logs the outcome: success, a skipped
 * install that needs user action, or any other failure with its status code and message.
 */
package app.mellatia.native_player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

public final class SilentInstallReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -999 is the fallback when the status extra is absent; it matches neither named case, so
        // it is logged as a failure.
        final int status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            -999);
        final String message = intent.getStringExtra(
            PackageInstaller.EXTRA_STATUS_MESSAGE);

        if (status != PackageInstaller.STATUS_SUCCESS) {

            if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Log.w("SilentInstall", "Silent install requires user action — skipping (kiosk-safe)");
            } else {
                Log.e("SilentInstall",
                    "OTA silent install FAILED status=" + status + " msg=" + message);
            }

        } else {
            Log.i("SilentInstall", "OTA silent install SUCCESS");
        }
    }
}
