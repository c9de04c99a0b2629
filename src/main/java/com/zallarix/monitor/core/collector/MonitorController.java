/*
 * Holds the monitoring context, activity and feature flags as process-wide state and starts or
 * stops every collector together. start() launches frame sampling (unless GPU frame monitoring is
 * configured), then the battery receiver, CPU collector and main-thread stack sampler. stop()
 * stops all four. setContext() must run before start() and stop(), because both pass the stored
 * context to BatteryMonitor to register and unregister its receiver. The upload and gray flags are
 * plain static fields set from outside.
 */
package com.zallarix.monitor.core.collector;

import android.app.Activity;
import android.content.Context;

import app.sysutil.ApmLog;

public class MonitorController {
    private Context context;
    private static MonitorController instance = null;
    private static Activity activity;
    private static boolean uploadEnabled;
    private static boolean grayEnabled;
    /** The QA host, ending in "/": the QA paths ("upload_dy_info"...) follow it. Set by MonitorApi. */
    public static String buglyQaHost;
    /** The host that answers the permission (gray config) request. Set by MonitorApi. */
    public static String grayConfigHost;
    private MonitorController() {

    }
    /**
     * Creates the instance lazily on first call without synchronization.
     */
    public static MonitorController getInstance() {
        if (null == instance) {
            instance = new MonitorController();
        }
        return instance;
    }

    private void startSampling() {
        // With GPU frame monitoring enabled, FpsSampler is not started here, while stopSampling()
        // still calls its stop(), which returns at once because it is not running.
        if (!app.monitor.MonitorConfig.frameMonitorEnabled) {
            ApmLog.debugIfEnabled("start stack for main thread");
            FpsSampler.getInstance().start();
        } else {
            ApmLog.debugIfEnabled("no start stack for waiting gpu");
        }
        // Uses the context from setContext(); if that was never called, a null context reaches
        // registerReceiver.
        BatteryMonitor.getInstance().register(context);
        CpuCollector.getInstance().start();
        StackSampler.getInstance().start();
    }

    public static void start(){
        getInstance().startSampling();
    }

    /**
     * Stops the same collectors in the same order they were started.
     */
    private void stopSampling() {
        FpsSampler.getInstance().stop();
        BatteryMonitor.getInstance().unregister(context);
        CpuCollector.getInstance().stop();
        StackSampler.getInstance().stop();
    }

    public static void stop() {
        getInstance().stopSampling();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        MonitorController.activity = activity;
    }

    /** Reports (performance and lags) may be uploaded. */
    public static boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    /** The permission request allowed this user the overlay and the QA recording. */
    public static boolean isGrayEnabled() {
        return grayEnabled;
    }

    public static void setGrayEnabled(boolean enabled) {
        grayEnabled = enabled;
    }
}
