/*
 * Counts the frames drawn in the last second by timestamping every Choreographer frame callback on
 * a shared list. startMonitoring() posts the callback after a one-second delay, and the callback
 * reposts itself each frame. getFrameCount() drops timestamps older than one second and returns
 * how many remain. When MonitorConfig.frameMonitorEnabled is set, the Choreographer path is
 * skipped in both starting and stopping.
 */
package com.zallarix.monitor.core.collector;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import app.sysutil.ApmLog;
import app.monitor.worker.BaseMonitor;

import java.util.Iterator;
import java.util.LinkedList;

public class FpsSampler extends BaseMonitor {
    private static FpsSampler instance = new FpsSampler();
    private FpsSampler() {

    }
    public static FpsSampler getInstance() {
        return instance;
    }
    private LinkedList<Long> frameTimes = new LinkedList<>();
    private Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        @TargetApi(16)
        public void doFrame(long frameTimeNanos) {
            // Records wall-clock time rather than frameTimeNanos, so getFrameCount() can compare
            // it with System.currentTimeMillis().
            FpsSampler.this.recordFrame(System.currentTimeMillis());
            // Reposting is what keeps sampling alive; the callback runs once per frame until
            // stop() removes it.
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    };

    @Override
    public void stop(){
        if (!running) return;
        // The callback is only ever posted when this flag is off, so there is nothing to remove
        // otherwise.
        if (!app.monitor.MonitorConfig.frameMonitorEnabled) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }

        ApmLog.debugWithTag("FpsSampler", "monitor stopped");
        running = false;
    }

    synchronized public int getFrameCount() {
        long currentTime = System.currentTimeMillis();
        Iterator<Long> queueIterator = frameTimes.iterator();
        while (queueIterator.hasNext()) {
            long t = queueIterator.next();
            // Prunes in place, so the list holds only the last second; at 60 fps about 60 entries
            // remain.
            if (t < currentTime - 1000) {
                queueIterator.remove();
            }
        }
        return frameTimes.size();
    }

    synchronized public void recordFrame(long frameTime) {
        // Non-positive times are ignored and never counted.
        if (frameTime > 0) {
            frameTimes.offer(frameTime);
        }
    }

    public void start() {
        this.startMonitoring(null);
    }

    public void startMonitoring(Context context) {
        boolean v = running;
        if (v) return;

        boolean gpu = app.monitor.MonitorConfig.frameMonitorEnabled;
        if (gpu) {
            ApmLog.debugIfEnabled("calcute fps in gpu, no start choreographer");
            return;
        }

        // Stops first, clearing a callback that may still be pending before posting a new one.
        stop();
        // The first frame callback is posted one second later, so getFrameCount() reads low during
        // that second.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Choreographer.getInstance().postFrameCallback(frameCallback);
            }
        }, 1000);

        ApmLog.debugWithTag("FpsSampler", "monitor started");

        running = true;
    }
}
