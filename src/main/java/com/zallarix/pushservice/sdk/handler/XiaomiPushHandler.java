/*
 * Registers with Xiaomi push when an app id and key are set and the manufacturer is exactly
 * "Xiaomi", and only from the app's main process.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

class XiaomiPushHandler extends PushHandler {
    private String appId = null;
    private String appKey = null;

    XiaomiPushHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    /**
     * Is current android application is running on main process
     */
    private static boolean isMainProcess(Context context) {
        // Finds the running process whose pid matches this one and checks its name against the
        // package name.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        boolean isMainProcess = false;
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Example: in package "com.app", process "com.app:push" fails the match and "com.app"
            // passes.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        return isMainProcess;
    }

    @Override
    boolean isSupported() {
        // Empty credentials fail before the manufacturer check.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            PushLog.warnTagged("XiaoMiPush", "invalid appId or appKey");
            return false;
        }

        // A case-sensitive exact match, so a value of "xiaomi" would fail.
        if (!Build.MANUFACTURER.equals("Xiaomi")) {
            PushLog.infoTagged("XiaoMiPush", "manufacture not match, " + Build.MANUFACTURER);
            return false;
        } else {
            return true;
        }
    }

    @Override
    void dispatch(Context context, PushConfig config) {
        // Returning here does not move the chain on, because handle calls proceed only for
        // unsupported handlers; a secondary process therefore registers with no channel.
        if (!isMainProcess(context)) {
            PushLog.warnTagged("XiaoMiPush", "not running on main process, pass.");
            return;
        }
        // 注册push服务
        MiPushClient.registerPush(context, appId, appKey);
    }
}
