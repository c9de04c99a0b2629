package app.monitor.worker;

import java.util.Calendar;

/**
 * Day checks of the APM's once-a-day work.
 */
public class BlockMonitor {

    /**
     * Whether the time (ms) falls before the start of today, local time; 0 (never) does.
     */
    public static boolean isBeforeToday(long time) {
        // Midnight in the default time zone; for example, a time at 23:59 yesterday gives true.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return time < today.getTimeInMillis();
    }
}
