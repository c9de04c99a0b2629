package app.monitor.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The APM's worker thread: the collectors, the live sampling and the permission request run on it.
 */
public class MonitorHandler {

    private static HandlerThread thread;
    private static Handler handler;

    /**
     * Synchronized so only one thread is made. It is started here because getLooper waits until a
     * started thread's looper is ready.
     */
    public static synchronized HandlerThread getThread() {
        if (thread == null) {
            thread = new HandlerThread("apm-monitor");
            thread.start();
        }
        return thread;
    }

    public static synchronized Handler getInstance() {
        if (handler == null) {
            handler = new Handler(getThread().getLooper());
        }
        return handler;
    }
}
