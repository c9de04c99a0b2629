package com.zallarix.monitor.core.collector;

import android.content.Context;

import app.monitor.util.ApmDebugLog;

public class MonitorController {
    private Context context;
    private static MonitorController instance = null;
    private MonitorController() {

    }
    /**
     * Lazy creation without synchronization; the same instance is expected only when called from
     * one thread.
     */
    public static MonitorController getInstance() {
        if (null == instance) {
            instance = new MonitorController();
        }
        return instance;
    }

    private void startSampling() {
        // Choreographer-based FPS sampling starts only when frameMonitorEnabled is false; the
        // battery receiver is registered either way.
        if (!app.monitor.MonitorConfig.frameMonitorEnabled) {
            ApmDebugLog.log("start stack for main thread");
            FpsSampler.getInstance().start();
        } else {
            ApmDebugLog.log("no start stack for waiting gpu");
        }
        // setContext must be called first, since registering needs a non-null context.
        BatteryMonitor.getInstance().register(context);
    }

    public static void start(){
        getInstance().startSampling();
    }

    private void stopSampling() {
        FpsSampler.getInstance().stop();
        // unregister does nothing if the receiver was never registered.
        BatteryMonitor.getInstance().unregister(context);
    }

    public static void stop() {
        getInstance().stopSampling();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
