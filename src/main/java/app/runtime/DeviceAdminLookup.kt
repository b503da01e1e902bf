/*
 * Builds one of two device-admin values for a KioskManager on each call: index 0 makes the admin
 * receiver's ComponentName, and any other index fetches the DevicePolicyManager system service.
 */
package app.runtime

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import app.mellatia.native_player.receiver.AdminReceiver

internal class DeviceAdminLookup(
    private val owner: KioskManager,
    private val index: Int,
) : () -> Any {
    override fun invoke(): Any =
        when (index) {
            0 -> ComponentName(owner.context, AdminReceiver::class.java)
            else -> owner.context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        }
}
