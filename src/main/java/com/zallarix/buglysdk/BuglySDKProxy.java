/*
 * Static entry point that parses JSON config into the shared static fields of UploadConfig and
 * SdkConfig, then hands work to CrashProxy, MonitorApi, RealTimeClient and the uploaders. init
 * comes first: it stores the hosts and version fields that ErrorBuglyPostDP later reads when
 * building a packet. updateAccount writes the account ids that each later error packet carries,
 * and uploadError builds such a packet and passes it to BuglyUploader. initApmConfig sets
 * sInitApm, which changes how updateAccount applies a new account id.
 */
package com.zallarix.buglysdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.MonitorApi;
import com.zallarix.monitor.core.collector.MonitorController;
import app.apm.cache.QaRecorder;
import app.apm.capture.ScreenCaptureHelper;
import app.crash.report.CrashUploader;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：CrashSDK对外的API
 */
public class BuglySDKProxy {
    public static final String TAG = "BuglySDK";

    /**
     * auto_upload ：是否开启自动上报 0 禁用， 1 开启
     * engine_version ：引擎版本
     * script_version：脚本版本
     * server：渠道号
     * role_id： 角色id（更新时调用）
     * uid：账号id（更新时调用）
     * crash_extension：崩溃附加信息
     * enable_crash_capture: 是否开启抓取崩溃
     * bugly_crash_host：bugly上传host
     * bugly_error_host：error上传host
     */
    public static final String KEY_IS_AUTO_UPLOAD = "auto_upload";
    public static final String KEY_ENGINE_VER = "engine_version";
    public static final String KEY_SCRIPT_VER = "script_version";
    public static final String KEY_LOGIC_SERVICE_ID = "server";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_CRASH_EXTENSION = "crash_extension";
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_CRASH_LOG_NAME = "logname_crash";
    public static final String KEY_ERROR_LOG_NAME = "logname_error";
    public static final String KEY_IS_INSIDE = "inside";
    public static final String KEY_ENABLE_CRASH_CAPTURE = "enable_crash_capture";

    public static final String KEY_CRASH_HOST = "bugly_crash_host";
    public static final String KEY_ERROR_HOST = "bugly_error_host";
    /**
     * APM是否已初始化
     */
    public static boolean sInitApm;

    /**
     * 对外接口，CrashSDK初始化
     *
     * @param context 传入的Application Context
     * @param config  SDK需要的相关必要参数
     */
    public static void init(Context context, final String config) {
        // Parsing runs before CrashProxy.init, so UploadConfig and SdkConfig already hold the new
        // values when it is called; the second argument is null.
        setConfig(config);
        CrashProxy.init(context, null);
    }

    /**
     * Null or empty config returns at once and leaves every static field as it was.
     */
    private static void setConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            // Malformed JSON throws here before any assignment; otherwise optString gives an empty
            // string and optInt gives 0 for a missing key, so each absent setting overwrites the
            // earlier value, and only auto_upload and enable_crash_capture default to 1, meaning
            // enabled.
            JSONObject jsonObject = new JSONObject(config);
            // 渠道号
            UploadConfig.serverName = jsonObject.optString(KEY_LOGIC_SERVICE_ID);
            // 产品号
            UploadConfig.logType = jsonObject.optString(KEY_LOG_TYPE);

            // 引擎版本
            UploadConfig.engineVersion = jsonObject.optString(KEY_ENGINE_VER);
            // 脚本版本
            UploadConfig.scriptVersion = jsonObject.optString(KEY_SCRIPT_VER);

            // Bugly上传host
            UploadConfig.crashHost = jsonObject.optString(KEY_CRASH_HOST);
            // Bugly上传Error host
            UploadConfig.errorHost = jsonObject.optString(KEY_ERROR_HOST);
            // 是否内部用户
            UploadConfig.isInside = jsonObject.optInt(KEY_IS_INSIDE) == 1;
            // 崩溃和Error上报的logname
            UploadConfig.collapseMonitorTag = jsonObject.optString(KEY_CRASH_LOG_NAME);
            UploadConfig.scriptErrMonitorTag = jsonObject.optString(KEY_ERROR_LOG_NAME);
            // 是否开启自动上报，默认开启
            SdkConfig.networkEnabled = jsonObject.optInt(KEY_IS_AUTO_UPLOAD, 1) == 1;

            // 是否开启崩溃抓取，status：1 开启，其它：关闭
            UploadConfig.crashCaptureEnabled = (jsonObject.optInt(KEY_ENABLE_CRASH_CAPTURE, 1) == 1);


            // 把外部host配置到okhttp
            OkHttpUtil.addTrustedIp(UploadConfig.crashHost);
            // Both hosts are passed to OkHttpUtil even when empty, since a missing key yields an
            // empty string.
            OkHttpUtil.addTrustedIp(UploadConfig.errorHost);
        } catch (JSONException e) {
            // The failure is only printed; init still goes on to call CrashProxy.init.
            e.printStackTrace();
        }
    }

    /**
     * 启动APM监控
     */
    public static void initApmConfig(Activity activity, String url) {
        MonitorApi.enableUpload();
        MonitorApi.setFrameMonitorEnabled(true);
        MonitorApi.startMonitoring(activity, url);
        // Set only after monitoring has started; from then on updateAccount restarts monitoring
        // when the account id changes.
        sInitApm = true;
    }

    /**
     * 对外接口，CrashSDK更新账号信息
     */
    public static void updateAccount(final String config) {
        // Null or empty config leaves userId, roleId and crashExtension untouched.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // zmId stays 0 when parsing fails, and that 0 is still written to UploadConfig.userId
        // below.
        int zmId = 0;
        try {
            // Only this constructor can throw here, so CrashProxy.updateAccount runs whenever
            // parsing succeeds, even with a missing uid or role_id read as 0.
            JSONObject jsonObject = new JSONObject(config);
            // 账号id
            zmId = jsonObject.optInt(KEY_USER_ID);
            // 角色id
            UploadConfig.roleId = jsonObject.optInt(KEY_ROLE_ID);
            UploadConfig.crashExtension = jsonObject.optString(KEY_CRASH_EXTENSION);
            // 更新CrashSDK的数据
            CrashProxy.updateAccount(zmId, UploadConfig.roleId, UploadConfig.crashExtension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With APM started, a restart happens only when the id differs from the stored one: uid 42
        // sent twice does nothing the second time, while 42 then 43 stores 43 and calls
        // restartWithZmId(43). Without APM the id is only stored.
        if (sInitApm) {
            if (zmId != UploadConfig.userId) {
                UploadConfig.userId = zmId;
                MonitorApi.restartWithZmId(zmId);
            }
        } else {
            UploadConfig.userId = zmId;
        }
    }

    /**
     * 对外接口，停止所有监控
     */
    public static void stopAllMonitor() {
        // Stops the collector first, then the real-time client, then pauses its float window.
        MonitorController.stop();
        RealTimeClient.getInstance().stop();
        RealTimeClient.getInstance().pauseFloatWindow();
    }

    public static void startApmRecord() {
        RealTimeClient.getInstance().hideFloatWindow();
    }

    public static void updateApmFrame() {
        MonitorApi.updateFrame();
    }

    /**
     * 对外接口，CrashSDK上传crash数据
     */
    public static void startHandleCrashReports() {
        // The context comes from SdkConfig.appContext, not from a parameter.
        CrashUploader.getInstance().uploadCrashes(SdkConfig.appContext);
    }

    /**
     * 对外接口，CrashSDK收集打包日志
     */
    public static void upload(String config) {
        QaRecorder.uploadWithConfig(config);
    }

    /**
     * 对外接口，上传Error Report
     *
     * @param config (
     *               error_name：错误摘要
     *               stack_content：错误堆栈
     *               )
     */
    public static void uploadError(String config) throws Exception {
        // When auto_upload was set to anything other than 1, errors are dropped with a debug log
        // instead of being packed.
        if (!SdkConfig.networkEnabled) {
            Log.d(TAG, "uploadError is not auto upload");
            return;
        }

        // errorName starts null so malformed JSON, like a missing or empty error_name, ends in the
        // exception below; the stack falls back to empty.
        String errorName = null;
        String stackContent = "";
        try {
            JSONObject jsonObject = new JSONObject(config);
            errorName = jsonObject.optString("error_name");
            stackContent = jsonObject.optString("stack_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(errorName)) {
            throw new Exception("miss error_name");
        }
        // The ErrorInfo constructor samples run time, memory and disk now, so the packet reports
        // the state at the moment uploadError is called.
        ErrorInfo errorInfo = new ErrorInfo(errorName);
        errorInfo.setStack(stackContent);
        ErrorBuglyPostDP dp = ErrorBuglyPostDP.genEvent(errorInfo);
        // The packet's upload address is read from UploadConfig.errorHost when BuglyUploader asks
        // for it.
        BuglyUploader.getInstance().uploadPacker(dp);
    }

    /**
     * 对外接口，CrashSDK获取 CrashSDK版本号
     *
     * @return SDK版本号
     */
    public static String getSDKVersion() {
        return "2.4.4";
    }

    /**
     * 设置SDK crash catch功能总开关
     *
     * @param enable true为打开crash catch功能 ，false为关闭
     */
    public static void crashCapture(boolean enable) {
        CrashProxy.setCrashCapture(enable);
    }

    /**
     * 对外接口，设置调试模式
     *
     * @param enable true为打开调试模式，false为关闭调试模式
     */
    public static void setDebug(boolean enable) {
        SdkConfig.debugEnabled = enable;
    }

    /**
     * 设置是否开启截屏
     */
    public static void openScreenCapture(boolean open) {
        ScreenCaptureHelper.setEnabled(open);
    }

}
