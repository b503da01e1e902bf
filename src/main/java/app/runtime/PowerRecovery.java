package app.runtime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

/**
 * PowerRecovery
 *
 * Provides power-loss resilience:
 * 1. Dirty-shutdown detection via SharedPreferences flag
 * 2. Watchdog re-launch via AlarmManager
 * 3. Scheduled daily restart
 * 4. Boot count tracking
 */
public final class PowerRecovery {

    private static final String PREF_DIRTY_SHUTDOWN = "dirty_shutdown";
    private static final String PREF_BOOT_COUNT = "boot_count";
    private static final String PREF_LAST_CLEAN_SHUTDOWN = "last_clean_shutdown";
    private static final String PREF_LAST_BOOT = "last_boot";
    private static final String PREF_DAILY_RESTART_HOUR = "daily_restart_hour";

    /**
     * 300_000 ms is 5 minutes on the elapsed-realtime clock.
     */
    private static final long WATCHDOG_INTERVAL_MS = 300_000;    // 5 minutes
    /**
     * Distinct request codes keep the watchdog and daily-restart PendingIntents apart, so
     * scheduling one never replaces the other.
     */
    private static final int WATCHDOG_REQUEST_CODE = 9001;
    private static final int RESTART_REQUEST_CODE = 9002;

    public final u4.g_2 prefs;
    public final u4.g_2 alarmManager;
    public final Context context;

    public PowerRecovery(Context context) {
        this.context = context;
        this.prefs = new u4.g_2(new SystemServiceProvider(this, 1));
        this.alarmManager = new u4.g_2(new SystemServiceProvider(this, 0));
    }

    /**
     * Record boot and check for dirty shutdown.
     */
    public BootInfo recordBoot() {
        // Previous values are read before the writes below overwrite them.
        boolean wasDirty = getPrefs().getBoolean(PREF_DIRTY_SHUTDOWN, false);
        // The first boot ever yields 1. lastClean reads 0 when never recorded.
        int bootCount = getPrefs().getInt(PREF_BOOT_COUNT, 0) + 1;
        long lastClean = getPrefs().getLong(PREF_LAST_CLEAN_SHUTDOWN, 0);
        long now = System.currentTimeMillis();

        // Set dirty flag
        getPrefs().edit()
            .putBoolean(PREF_DIRTY_SHUTDOWN, true)
            .putInt(PREF_BOOT_COUNT, bootCount)
            .putLong(PREF_LAST_BOOT, now)
            .apply();

        // The dirty flag is now true. Unless it is cleared before the next recordBoot, that boot
        // reports dirty.
        BootInfo info = new BootInfo(wasDirty, bootCount, lastClean,
            now, android.os.SystemClock.elapsedRealtime());

        if (wasDirty) {
            Log.w("PowerRecovery", "DIRTY SHUTDOWN detected — boot #" + bootCount);
        } else {
            Log.i("PowerRecovery", "Clean boot #" + bootCount);
        }

        return info;
    }

    /**
     * Schedule an AlarmManager watchdog that relaunches the player
     * activity 5 minutes from now.
     */
    public void scheduleWatchdog() {
        Intent intent = new Intent(context, app.mellatia.native_player.ui.PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("watchdog_recovery", true);

        // FLAG_IMMUTABLE is required when targeting Android 12 and later. UPDATE_CURRENT refreshes
        // the extras on an existing PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pi = PendingIntent.getActivity(context, WATCHDOG_REQUEST_CODE, intent, flags);

        AlarmManager am = (AlarmManager) alarmManager.getValue();
        // Elapsed realtime ignores wall-clock changes. Reusing the same PendingIntent replaces any
        // pending watchdog alarm, so each call pushes it 5 minutes further out.
        am.setExactAndAllowWhileIdle(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + WATCHDOG_INTERVAL_MS,
            pi);
    }

    /**
     * Cancel the watchdog alarm.
     */
    public void cancelWatchdogAlarm() {
        // Extras and flags are left out because PendingIntent matching ignores them. The component
        // and request code still match the watchdog's.
        Intent intent = new Intent(context, app.mellatia.native_player.ui.PlayerActivity.class);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pi = PendingIntent.getActivity(context, WATCHDOG_REQUEST_CODE, intent, flags);

        try {
            AlarmManager am = (AlarmManager) alarmManager.getValue();
            am.cancel(pi);
        } catch (Exception e) {
            Log.w("PowerRecovery", "cancelWatchdogAlarm failed: " + e.getMessage());
        }
    }

    /**
     * Schedule a daily restart of the player activity at 03:00.
     */
    public static void scheduleDailyRestart(PowerRecovery recovery) {
        // The calendar below uses the literal 3, not this stored value.
        recovery.getPrefs().edit().putInt(PREF_DAILY_RESTART_HOUR, 3).apply();

        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.HOUR_OF_DAY, 3);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);

        // Called at 14:00, it schedules tomorrow 03:00. At 02:30 it schedules today 03:00. Exactly
        // 03:00 counts as passed.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
        }

        Intent intent = new Intent(recovery.context,
            app.mellatia.native_player.ui.PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("daily_restart", true);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        PendingIntent pi = PendingIntent.getActivity(recovery.context,
            PowerRecovery.RESTART_REQUEST_CODE, intent, flags);

        try {
            AlarmManager am = (AlarmManager) recovery.alarmManager.getValue();
            // One-shot wall-clock alarm at local 03:00. Nothing here schedules the following day.
            am.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
            Log.i("PowerRecovery", "Daily restart scheduled at 3:00 ("
                + new java.util.Date(cal.getTimeInMillis()) + ")");
        } catch (Exception e) {
            // Any scheduling exception is logged and the method returns normally.
            Log.w("PowerRecovery", "scheduleDailyRestart failed: " + e.getMessage());
        }
    }

    public SharedPreferences getPrefs() {
        return (SharedPreferences) prefs.getValue();
    }
}
