/*
 * Serves as a no-argument function giving the AlarmManager when kind is 0, and otherwise the
 * private "power_recovery" preferences from the host's context.
 */
package app.runtime

import android.app.AlarmManager
import android.content.Context

class SystemServiceProvider(
    private val host: PowerRecovery,
    private val kind: Int
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> host.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        else -> host.context.getSharedPreferences("power_recovery", Context.MODE_PRIVATE)
    }
}
