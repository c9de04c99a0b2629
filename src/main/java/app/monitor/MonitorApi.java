/*
 * Wires the APM together: startMonitoring stores the activity, context and host, registers the
 * sample listener, starts the collectors and live sampling, uploads what the last run cached, and
 * asks for the permission config. Each live snapshot reaches onSample, which adds it to the shared
 * record, records a lag when the frame rate drops below LAG_FPS, and either sends a report or
 * saves the record. restartWithZmId stops everything, drops the record and runs startMonitoring
 * again with the stored activity and host.
 */
package app.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.BatteryManager;

import app.apm.cache.ApmCacheManager;
import app.filecache.BlockStore;
import app.monitor.data.BuglyApmRecord;
import app.monitor.record.ApmRecord;
import app.monitor.util.MonitorHandler;
import app.permission.ConfigHttpClient;
import app.permission.PermissionCheck;
import app.sysutil.ApmLog;

import com.zallarix.monitor.core.collector.BatteryMonitor;
import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.monitor.core.collector.StackSampler;
import com.zallarix.monitor.ui.DataListener;
import com.zallarix.monitor.ui.DataListenerHub;
import com.zallarix.monitor.ui.DataSnapshot;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

import upload.uploader.QaUploader;
import upload.uploader.UploadConfig;

/**
 * Starts the APM: the collectors (MonitorController), the live sampling (RealTimeClient), the upload of what the last
 * run left, and the permission request, whose answer may allow the overlay and QA recording. Each second's sample goes
 * into the running performance record (reported every UploadConfig.monitorInterval samples) and is checked for a lag.
 */
public class MonitorApi {

    /** A frame rate under this is a lag (the overlay's low band). */
    static final int LAG_FPS = 25;

    /**
     * The samples of the current report period; it is replaced after each report and on restart.
     */
    private static ApmRecord record = new ApmRecord();
    /**
     * The previous sample's frame rate, so that only a drop below LAG_FPS counts as a lag, not
     * every low sample. It is reset to 0, which means a low first sample is not a lag.
     */
    private static int lastFps;

    private static final DataListener sampleListener = new DataListener() {
        @Override
        public void onStatsUpdate(DataSnapshot snapshot) {
            onSample(snapshot);
        }
    };

    public static void enableUpload() {
        MonitorController.setUploadEnabled(true);
    }

    public static void setFrameMonitorEnabled(boolean enabled) {
        MonitorConfig.frameMonitorEnabled = enabled;
    }

    /**
     * One frame drawn by the game.
     */
    public static void updateFrame() {
        // FpsSampler counts these timestamps, and onSample reads the count once a second.
        FpsSampler.getInstance().recordFrame(System.currentTimeMillis());
    }

    /**
     * @param url the APM host: it answers the permission request, and its "/" paths take the QA uploads
     */
    public static void startMonitoring(final Activity activity, String url) {
        final Context context = activity.getApplicationContext();
        SdkConfig.appContext = context;
        MonitorController.setActivity(activity);
        MonitorController.getInstance().setContext(context);
        MonitorController.grayConfigHost = url;
        // With url "h", QA uploads go under "h/".
        MonitorController.buglyQaHost = url + "/";
        lastFps = 0;
        DataListenerHub.addListener(sampleListener);
        MonitorController.start();
        // Live sampling runs while this is set.
        SdkConfig.uploadPaused = true;
        // Live sampling runs on MonitorHandler's thread, the same one that carries the cached
        // upload posted below.
        RealTimeClient.getInstance().start(MonitorHandler.getThread());
        // Posted so the upload of the last run's cached record runs on the worker thread, not on
        // the caller's.
        MonitorHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ApmCacheManager.getInstance().uploadAll(context);
            }
        });
        PermissionCheck.fetchConfig(permissionRequest(context), new ConfigHttpClient.ConfigListener() {
            @Override
            public void onFail() {
                ApmLog.warn("APM permission config not reached");
            }

            @Override
            public void onSuccess(String config) {
                applyConfig(config, activity);
            }
        }, 3);
    }

    /**
     * Another account: monitoring starts again under its id (its permission, its cached record).
     */
    public static void restartWithZmId(int zmId) {
        ApmLog.info("APM restarts for account " + zmId);
        // Collectors, sampling and the overlay stop and gray is cleared first, so the new
        // account's permission answer decides the overlay again.
        MonitorController.stop();
        RealTimeClient.getInstance().stop();
        RealTimeClient.getInstance().pauseFloatWindow();
        MonitorController.setGrayEnabled(false);
        record = new ApmRecord();
        startMonitoring(MonitorController.getActivity(), MonitorController.grayConfigHost);
    }

    private static String permissionRequest(Context context) {
        JSONObject request = new JSONObject();
        try {
            request.put("uid", UploadConfig.userId);
            request.put("udid", DeviceInfoUtil.getUuid(context));
            request.put("server", UploadConfig.serverName);
            request.put("log_type", UploadConfig.logType);
            request.put("platform", "android");
        } catch (JSONException e) {
            // Rethrown unchecked, because the method does not declare JSONException.
            throw new IllegalStateException(e);
        }
        return request.toString();
    }

    /**
     * The permission config: {"gray": 1 allows the overlay and QA recording, "monitor_interval": samples a report,
     * "monitor_option": sent back with the reports}.
     */
    static void applyConfig(String config, final Activity activity) {
        try {
            JSONObject json = new JSONObject(config);
            // optInt falls back to the current value, so a config without "monitor_interval" keeps
            // the interval already in use.
            UploadConfig.monitorInterval = json.optInt("monitor_interval", UploadConfig.monitorInterval);
            UploadConfig.monitorOption = json.optInt("monitor_option", UploadConfig.monitorOption);
            // A missing or non-1 "gray" turns the overlay and QA recording off.
            MonitorController.setGrayEnabled(json.optInt("gray") == 1);
        } catch (JSONException e) {
            ApmLog.error("APM permission config unreadable: " + config);
            // The JSONObject constructor fails before any setting is touched, so unreadable text
            // leaves every setting as it was.
            return;
        }
        if (MonitorController.isGrayEnabled()) {
            QaUploader.getInstance().init(activity);
            // The overlay is a view, so it is shown on the UI thread whatever thread delivered the
            // config.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RealTimeClient.getInstance().showFloatWindow(activity);
                }
            });
        }
    }

    static void onSample(DataSnapshot data) {
        int fps = FpsSampler.getInstance().getFrameCount();
        BatteryMonitor battery = BatteryMonitor.getInstance();
        record.add(data.cpuPercent, data.memoryMb, fps, data.netBytes, battery.getRemainingCapacity(),
                battery.status == BatteryManager.BATTERY_STATUS_CHARGING, battery.temperature);
        // For example, lastFps 30 and fps 20 records one lag; a next sample of 18 records none
        // until the rate has climbed back to 25 or more.
        if (fps < LAG_FPS && lastFps >= LAG_FPS) {
            long now = System.currentTimeMillis();
            BuglyApmRecord lag = new BuglyApmRecord(now, fps, data.memoryMb,
                    StackSampler.getInstance().getSamplesBefore(now));
            // The lag is stored on disk under BLOCK_KEY plus "Monitor-" and its time before the
            // upload is attempted.
            BlockStore.getInstance().saveObject(BlockStore.BLOCK_KEY + lag.getRecordId(), lag);
            ApmCacheManager.getInstance().uploadToBugly(lag);
        }
        lastFps = fps;
        ApmCacheManager cache = ApmCacheManager.getInstance();
        // With an interval of 60, the 60th sample sends the averages, clears the cache and starts
        // a new record. Until then the record is saved after every sample, so the next
        // startMonitoring can upload it.
        if (record.getSampleCount() >= UploadConfig.monitorInterval) {
            cache.uploadApm(record.getReport());
            cache.deleteCache();
            record = new ApmRecord();
        } else {
            cache.saveToFile(record);
        }
    }
}
