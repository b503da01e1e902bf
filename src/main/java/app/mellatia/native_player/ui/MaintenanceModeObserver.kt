package app.mellatia.native_player.ui

import android.view.View
import app.mellatia.player.R

/**
 * Applies the schedule engine's maintenance mode: pauses playback and shows the idle view while on,
 * hides it and feeds the current manifest back to the engine while off.
 */
class MaintenanceModeObserver(private val activity: PlayerActivity) : (Boolean) -> Unit {
    override fun invoke(maintenance: Boolean) {
        // The flag is set before the engine or views change.
        activity.isMaintenanceMode = maintenance
        if (maintenance) {
            activity.engine?.pause()
            // A missing idle view is tolerated.
            activity.findViewById<View>(R.id.idle_view)?.visibility = View.VISIBLE
            android.util.Log.i("PlayerActivity", "ScheduleEngine: maintenance mode ON")
        } else {
            activity.findViewById<View>(R.id.idle_view)?.visibility = View.GONE
            // With no manifest, nothing is fed and only the idle view is hidden.
            val manifest = activity.syncOrchestrator.manifestFlow.value
            manifest?.let { activity.feedManifestToEngine(it) }
            android.util.Log.i("PlayerActivity", "ScheduleEngine: maintenance mode OFF")
        }
    }
}
