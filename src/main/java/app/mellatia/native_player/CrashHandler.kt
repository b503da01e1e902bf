/*
 * Records a fatal crash and arranges a recovery before the process dies. Installed as an
 * uncaught-exception handler, it writes the crash details and a pending-flush flag to the
 * crash_data preferences. It then schedules an exact alarm that broadcasts to
 * CrashRecoveryReceiver three seconds later. Only after that does it pass the throwable to the
 * handler it replaced.
 */
package app.mellatia.native_player

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import app.mellatia.native_player.receiver.CrashRecoveryReceiver
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler(
    private val app: Application, private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            Log.e("CrashHandler", "Fatal crash detected on thread ${thread.name}", throwable)
            val prefs = app.getSharedPreferences("crash_data", Context.MODE_PRIVATE)

            // This flag asks the next start to deal with the saved crash. commit() writes it to disk
            // before the default handler ends the process.
            prefs.edit().putString("last_crash_message", throwable.message ?: "Unknown")
                .putString("last_crash_class", throwable.javaClass.simpleName)
                .putString("last_crash_thread", thread.name)
                .putLong("last_crash_time", System.currentTimeMillis())
                .putString(
                    "last_crash_stack",
                    StringWriter().apply {
                        // flush() pushes the buffered trace into the StringWriter, so toString()
                        // below sees the whole trace.
                        val printWriter = PrintWriter(this)
                        throwable.printStackTrace(printWriter)
                        printWriter.flush()
                    }.toString().take(2000) // Stack trace is capped at 2000 characters
                ).putBoolean("flush_pending_on_restart", true)
                .commit()

            val intent = Intent(app, CrashRecoveryReceiver::class.java)
            // FLAG_ONE_SHOT lets this broadcast be sent only once, and FLAG_IMMUTABLE keeps the
            // wrapped intent from being changed by whoever sends it.
            val pendingIntent = PendingIntent.getBroadcast(
                app,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val triggerTime = System.currentTimeMillis() + 3000 // Fires 3 seconds from now

            // RTC_WAKEUP counts in wall-clock milliseconds, which matches triggerTime, and wakes
            // the device. The AllowWhileIdle variant still fires during Doze.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent
            )

        } catch (e: Exception) {
            // A failure while recording or scheduling is only logged, so the delegation below
            // still runs.
            Log.e("CrashHandler", "Failed to handle crash", e)
        }
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
