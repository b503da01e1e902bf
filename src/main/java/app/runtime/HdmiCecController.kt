package app.runtime

import android.content.Context
import android.hardware.hdmi.HdmiControlManager
import android.util.Log

/**
 * HDMI-CEC link to the display. [start] looks for the device's CEC playback client; [available]
 * then tells the screen on/off commands whether the display can be reached over CEC.
 */
class HdmiCecController(private val context: Context) {
    var available: Boolean = false
        private set

    fun start() {
        // The HDMI control service exists only on HDMI source devices, and only apps granted the
        // HDMI-CEC permission get its client; elsewhere this stays unavailable.
        available = try {
            (context.getSystemService(Context.HDMI_CONTROL_SERVICE) as? HdmiControlManager)?.playbackClient != null
        } catch (e: Exception) {
            false
        }
        Log.i("HdmiCEC", "HDMI-CEC available=$available")
    }
}
