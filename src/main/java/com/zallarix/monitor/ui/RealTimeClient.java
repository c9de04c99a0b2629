/*
 * Collects live performance figures (frame rate, CPU, memory and network) into one shared
 * DataSnapshot and tells registered listeners when it changes. A self-rescheduling Runnable on a
 * HandlerThread reads the frame count once a second, counts low-frame-rate episodes, and may
 * trigger a screenshot on a sharp drop. recordSample is fed CPU, memory and traffic counters from
 * outside and turns differences from the previous call into percentages, rates and chart points.
 * Static helpers show dialog fragments for the menu, the detail charts and block details, reusing
 * one instance of each.
 */
package com.zallarix.monitor.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import app.sysutil.ApmLog;
import com.zallarix.monitor.core.collector.MonitorController;
import app.apm.cache.QaRecorder;
import app.apm.capture.ScreenCapture;
import app.apm.capture.ScreenCaptureHelper;
import app.apm.sdk.shell.ShellUtils;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

public class RealTimeClient extends DataListenerHub {

    /**
     * Set once when the class loads; every chart point uses whole seconds elapsed since this
     * moment as its x value.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * The single snapshot shared by the sampling task, recordSample and anyone calling getData, so
     * listeners always read this same object.
     */
    static DataSnapshot data = new DataSnapshot();

    private static RealTimeClient instance = new RealTimeClient();

    private RealTimeClient() {}

    /**
     * The fragment is created lazily and kept, so later calls reuse the same dialog and skip
     * show() while it is already visible.
     */
    public static void showMenu() {
        if (apmMenuFragment == null) {
            apmMenuFragment = new ApmMenuFragment();
        }
        if (!apmMenuFragment.isVisible()) {
            apmMenuFragment.show(MonitorController.getActivity().getFragmentManager(),
                    ApmMenuFragment.class.getSimpleName());
        }
    }


    public static DataSnapshot getData() {
        return data;
    }

    /**
     * Counters from the previous recordSample call; lastTime staying 0 marks that no baseline
     * exists yet.
     */
    private long lastTime = 0;
    private long lastProcTime = 0;
    private long lastTotalTime = 0;
    private long lastRxBytes = 0;
    private long lastTxBytes = 0;


    private DataFloatWindow floatWindow;
    private boolean screenshotEnabled = false;


    public static RealTimeClient getInstance() {
        return instance;
    }


    private static ApmMenuFragment apmMenuFragment;
    private static ApmDetailLineChartFragment apmDetailChartFragment;

    private static BlockDetailFragment blockDetailFragment;

    /**
     * The text is passed to the fragment before the visibility check, so an already open dialog
     * still gets the new block info.
     */
    public static void showBlockDetail(String blockInfo){
        if(blockDetailFragment == null) blockDetailFragment = new BlockDetailFragment();
        blockDetailFragment.showBlock(blockInfo);
        if (!blockDetailFragment.isVisible())
            blockDetailFragment.show(MonitorController.getActivity().getFragmentManager(),
                    BlockDetailFragment.class.getSimpleName());
    }

    public static void showApmDetail(int type) {
        if (apmDetailChartFragment == null) {
            apmDetailChartFragment = new ApmDetailLineChartFragment();
        }
        apmDetailChartFragment.setChartType(type);
        if (!apmDetailChartFragment.isVisible())
            apmDetailChartFragment.show(MonitorController.getActivity().getFragmentManager(),
                    ApmDetailLineChartFragment.class.getSimpleName());
    }

    public void pauseFloatWindow(){
        if (floatWindow != null) {
            floatWindow.removeFromWindow();
        }
    }

    public void showFloatWindow(Activity activity) {
        if (floatWindow == null) {
            floatWindow = new DataFloatWindow();
            Log.i(tag, "new DataFloatWindow");
        }
        // The attached flag keeps repeated calls from attaching the same window twice.
        if (floatWindow.attached) return;
        floatWindow.attach(activity);
        floatWindow.attached = true;
    }

    public void setScreenshotEnabled(boolean b) {
        screenshotEnabled = b;
    }

    /**
     * Despite the name, this only toggles the window's recording state and leaves the window in
     * place.
     */
    public void hideFloatWindow() {
        if (floatWindow == null) {
            Log.e(tag, "DataFloatWindow is null");
            return;
        }
        floatWindow.toggleRecording();
    }

    private void captureScreen() {
        // With root, screencap writes a PNG named after the current epoch second, with a 2000 ms
        // limit for the shell command.
        if (ShellUtils.hasRoot()) {
            int time = (int) (System.currentTimeMillis() / 1000);
            ShellUtils.exec("screencap -p \"" + ShellUtils.toShellPath(ScreenCapture.getCaptureFile(String.valueOf(time))) + "\"", 2000);
        } else {
            // Without root, capture goes through ScreenCaptureHelper only on API 21 up to 28; on
            // later versions nothing is captured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ScreenCaptureHelper.startCapture(MonitorController.getActivity(), new ScreenCapture.Callback() {
                    @Override
                    public void onError(String error) {
                        ApmLog.error("QAUploaderProxy onScreenCaptureFail: " + error);
                    }
                });
            }
        }
    }

    private boolean isLowLoad;

    /**
     * The first sample is scheduled only when SdkConfig.uploadPaused is true, one second after the
     * call.
     */
    public void start(HandlerThread handlerThread) {
        if (SdkConfig.uploadPaused) {
            handler = new Handler(handlerThread.getLooper());
            handler.postDelayed(sampleTask, 1000);
        }
    }

    private int smSamples[] = new int[]{60, 60, 60, 60};//最近4次采样的帧率

    /**
     * Slides the window left and appends the new value, reporting true only when the oldest value
     * is at least 15 and the three newest are all below 15. For example {60,60,60,60} then frames
     * 10,10,10 gives {60,10,10,10} and true; a fourth 10 gives {10,10,10,10} and false, so one
     * drop fires once.
     */
    private boolean isLagSpike(int frame) {
        //向前移位重新赋值
        for (int i = 0; i < smSamples.length - 1; i++) {
            smSamples[i] = smSamples[i + 1];
        }
        smSamples[smSamples.length - 1] = frame;
        if (smSamples[0] < 15) return false;//已经发送过
        for (int i = 1; i < smSamples.length; i++) {
            if (smSamples[i] >= 15) return false;
        }
        return true;
    }

    private Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            int frame = FpsSampler.getInstance().getFrameCount();
            // An episode is counted only when the rate climbs back to 25 or more after being below
            // it, so a long drop adds just one to lowFpsCount.
            if (frame < 25) {//突然帧率掉落处理
                if (!isLowLoad) isLowLoad = true;
            } else {
                if (isLowLoad) {
                    data.lowFpsCount++;
                    notifyCountUpdate();
                    isLowLoad = false;
                }
            }
            //截图屏幕必须得悬浮窗记录才行
            if (isLagSpike(frame) && ScreenCaptureHelper.isEnabled() && floatWindow != null && floatWindow.isRecording()) {
                // Uses the frame value before it is clamped below, since the lag check needs the
                // raw reading.
                captureScreen();
            }
            if (frame > 60) {
                Log.e(tag, "something error set sm to 60");
                frame = 60;
            }
            long curTime = System.currentTimeMillis();
            data.fpsSamples.add(new Point((curTime - startTime) / 1000, frame));
            notifyFpsUpdate();
            // Reschedules itself every second on the same handler until stop removes the pending
            // callback.
            handler.postDelayed(sampleTask, 1000);
        }
    };

    public void stop() {
        if (handler != null) handler.removeCallbacks(sampleTask);
    }

    private Handler handler = null;

    private String tag = "RealTimeClient";

    /**
     * The apps string holds comma-separated name:time pairs; times of entries whose names appear
     * in the comma-separated apmSubProcs are taken off procTime before any difference is computed.
     */
    public void recordSample(long curTime, long cpuTotalTime, long procTime, String apps, int memoryMb, long rxBytes,
                             long txBytes, double pageTime, String apmSubProcs) {
        String subPro[] = apmSubProcs.split(",");
        String app[] = apps.split(",");
        for (String s : app) {
            String subProc[] = s.split(":");
            for (String name : subPro) {
                if (subProc[0].equals(name))
                    procTime = procTime - Integer.parseInt(subProc[1]);
            }
        }
        // The first call only stores baselines, because every figure below is a difference from
        // the previous call.
        if (lastTime != 0) {
            if (procTime - lastProcTime <= 0) {
                data.cpuPercent = 0;
            } else {
                // CPU share is process delta over total delta times 100 in integer maths; a
                // process delta of 50 against a total delta of 400 gives 12.
                data.cpuPercent = cpuTotalTime - lastTotalTime == 0 ? 0 : 100 * (procTime - lastProcTime) / (cpuTotalTime - lastTotalTime);
            }
            data.memoryMb = memoryMb / 1024;
            data.netBytes += ((rxBytes + txBytes - lastRxBytes - lastTxBytes));
            // Byte deltas are turned into kilobytes per second: 2048 bytes over 1000 ms gives
            // 2048*1000/1024/1000 = 2; the total goes in startTime, receive in endTime, send in
            // sampleCount.
            data.startTime = (((rxBytes + txBytes - lastRxBytes - lastTxBytes) * 1000) / 1024) / (curTime - lastTime);
            data.endTime = (((rxBytes - lastRxBytes) * 1000) / 1024) / (curTime - lastTime);
            data.sampleCount = (((txBytes - lastTxBytes) * 1000) / 1024) / (curTime - lastTime);
            data.cpuSamples.add(new Point((curTime - startTime) / 1000, data.cpuPercent));
            data.memorySamples.add(new Point((curTime - startTime) / 1000, data.memoryMb));
            data.netSamples.add(new Point((curTime - startTime) / 1000, data.netBytes / 1024));
            long rx = rxBytes - lastRxBytes;
            long tx = txBytes - lastTxBytes;
            // frameCount and lostFrameCount accumulate the raw receive and send byte deltas.
            data.frameCount = data.frameCount + rx;
            data.lostFrameCount = data.lostFrameCount + tx;
        }
        lastTime = curTime;
        lastProcTime = procTime;
        lastTotalTime = cpuTotalTime;
        lastRxBytes = rxBytes;
        lastTxBytes = txBytes;


        notifyStatsUpdate();

        // Samples go to QaRecorder only when gray mode is enabled and setScreenshotEnabled(true)
        // was called.
        if (MonitorController.isGrayEnabled() && screenshotEnabled) {
            QaRecorder.addSample(lastTime, data.cpuPercent, data.memoryMb, data.sampleCount, data.endTime,
                    FpsSampler.getInstance().getFrameCount(), pageTime);
        }
    }
}
