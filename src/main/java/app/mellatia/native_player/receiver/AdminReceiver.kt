package app.mellatia.native_player.receiver

import android.app.admin.DeviceAdminReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import app.mellatia.native_player.ui.PlayerActivity

/**
 * Device Admin Receiver — logs device admin and lock task events and
 * relaunches the player when lock task mode is exited.
 */
class AdminReceiver : DeviceAdminReceiver() {

    override fun onEnabled(context: Context, intent: Intent) {
        Log.i(TAG, "Device Admin enabled")
    }

    override fun onDisabled(context: Context, intent: Intent) {
        Log.i(TAG, "Device Admin disabled")
    }

    override fun onLockTaskModeEntering(
        context: Context,
        intent: Intent,
        pkg: String,
    ) {
        Log.i(TAG, "Entering lock task mode for $pkg")
    }

    override fun onLockTaskModeExiting(context: Context, intent: Intent) {
        Log.w(TAG, "Exiting lock task mode — re-locking")
        // Re-launch the player to re-establish lock task
        val relaunch = Intent(context, PlayerActivity::class.java).apply {
            // NEW_TASK is required when starting an activity from a receiver context; CLEAR_TASK
            // drops the old task so the player starts fresh.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Marks this launch as following a lock task exit, unlike the boot launch.
            putExtra("relock_kiosk", true)
        }
        context.startActivity(relaunch)
    }

    override fun onProfileProvisioningComplete(context: Context, intent: Intent) {
        Log.i(TAG, "Profile provisioning complete — Device Owner mode active")
    }

    companion object {
        private const val TAG = "AdminReceiver"

        /** Get the ComponentName for this receiver. */
        fun getComponentName(context: Context): ComponentName {
            // The same component on every call, built from the context's package and this class.
            return ComponentName(context, AdminReceiver::class.java)
        }
    }
}
