/*
 * Collects performance samples in a static list shared by all callers and uploads them as one QA
 * report. addSample appends a sample. uploadWithConfig parses a JSON request into a QaConfig and
 * calls upload, which needs at least two samples, builds the report JSON and passes it to the QA
 * uploader through QaUploadRequest. Samples are cleared only once a report has been handed to the
 * uploader, so an early return or JSON error keeps them for the next attempt.
 */
package app.apm.cache;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zallarix.monitor.core.collector.MonitorController;
import app.monitor.data.QaConfig;
import app.sysutil.ApmLog;
import com.zallarix.uploaddata.upload.misc.DeviceInfoUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import upload.uploader.QaUploader;
import upload.uploader.UploadConfig;

/**
 * qa数据采集相关.
 */
public class QaRecorder {



    /**
     * Kept in arrival order. upload treats the first and last entries as the start and end of the
     * recording.
     */
    public static List<FrameSample> samples = new LinkedList<>();

    /**
     * Each long is cast to int, so values beyond int range wrap. The time arrives in milliseconds
     * and is stored in whole seconds, so 65432 ms becomes 65. fpsLock, callStack and catonTime are
     * not set here and stay 0.
     */
    public static void addSample(long now, long cpu, long memory,
                                 long netOut, long netIn, int fps, double power) {
        FrameSample sample = new FrameSample();
        sample.time = (int) (now / 1000);
        sample.cpu = (int) cpu;
        sample.memory = (int) memory;
        sample.netOut = (int) netOut;
        sample.fps = fps;
        sample.netIn = (int) netIn;
        sample.power = (int) power;
        samples.add(sample);
    }

    public static void upload(QaConfig config) {
        int timeUpload = (int) (System.currentTimeMillis() / 1000);
        // Fewer than two samples give no duration. The user gets a short toast on the UI thread
        // saying recording has not started or was too short, and the list is left as it is.
        if (samples.size() < 2) {
            MonitorController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonitorController.getActivity(), "未开始记录，或者记录时间太短",
                            Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // This is checked after the sample count, so a null config returns silently and keeps the
        // samples.
        if (config == null) {
            return;
        }
        JSONObject content = new JSONObject();
        try {
            content.put("engine_version",config.engineVersion);
            content.put("package_version", config.packageVersion);
            content.put("script_version", config.scriptVersion);
            content.put("deviceinfo", config.deviceInfo);
            content.put("uploadtime", timeUpload);
            int startTime = samples.get(0).time;
            // The duration in seconds between the first and last sample. Samples at 100 s and 160
            // s give a sumtime of 60.
            content.put("sumtime", (samples.get(samples.size() - 1).time) - startTime);
            content.put("appname", config.appName);
            content.put("appversion", config.appVersion);
            content.put("device_identifier", config.deviceIdentifier);
            content.put("scene", config.scene);
            content.put("group_key", config.groupKey);
            content.put("test_tag", config.testTag);
            content.put("is_competing", config.competing ? 1 : 0);
            // No screenshot is attached, so the flag is fixed at 0.
            content.put("bhas_pic", 0);

            JSONArray array = new JSONArray();
            for (FrameSample sample : samples) {
                JSONObject object = new JSONObject();
                object.put("time", sample.time);
                object.put("cpu", sample.cpu);
                object.put("netin", sample.netIn);
                object.put("netout", sample.netOut);
                object.put("memory", sample.memory);
                object.put("fps", sample.fps);
                object.put("fps_lock", sample.fpsLock);
                object.put("power", sample.power);
                object.put("call_satck", sample.callStack);
                object.put("caton_time", sample.catonTime);
                array.put(object);
            }
            ApmLog.debug("qaupload content is " + array);
            content.put("content", array);
            QaUploader.getInstance().requestTokenAndUpload(new QaUploadRequest(content));
            // Cleared only after the request is handed over. A JSONException skips this line, and
            // the samples remain.
            samples.clear();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApmLog.debug("QAContent =" + content.toString());
    }

    public static void uploadWithConfig(String completeConfig) {
        if (TextUtils.isEmpty(completeConfig)) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(completeConfig);
            // optString and optBoolean yield an empty string or false for missing keys, so absent
            // fields never raise.
            String scene = object.optString("scene");
            String groupKey = object.optString("group_key");
            String testTag = object.optString("test_tag");
            boolean competing = object.optBoolean("is_competing");
            String version = object.optString("engine_version");
            String packageVersion = object.optString("package_version");
            String scriptVersion = object.optString("script_version");
            // App and device details come from the current monitor activity, not from the request.
            String appVersion = DeviceInfoUtil.getVersionName(MonitorController.getActivity());
            String deviceIdentifier = DeviceInfoUtil.getDeviceIdentifier(MonitorController.getActivity());
            String phoneId = DeviceInfoUtil.getDeviceModel() + "-" + Build.VERSION.RELEASE;
            String appName = DeviceInfoUtil.getAppName(MonitorController.getActivity());
            // fall back to the configured versions when the request leaves them out
            if (TextUtils.isEmpty(version)) {
                version = UploadConfig.engineVersion;
            }
            if (TextUtils.isEmpty(scriptVersion)) {
                scriptVersion = UploadConfig.scriptVersion;
            }

            QaConfig config = new QaConfig(scene, groupKey, testTag, appName,
                    deviceIdentifier, phoneId, appVersion, version, competing, packageVersion,
                    scriptVersion);
            upload(config);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * One sample row. Its fields map to the per-sample JSON keys written in upload.
     */
    static class FrameSample {

        int fps;

        int time;

        int cpu;

        int netIn;

        int netOut;

        int memory;

        int power;

        int fpsLock;

        int callStack;

        int catonTime;
    }

}
