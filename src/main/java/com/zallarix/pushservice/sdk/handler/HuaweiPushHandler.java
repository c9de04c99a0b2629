/*
 * Enables the Huawei push agent on EMUI devices. isSupported relies on isEmuiDevice, which reads
 * EMUI build properties by a path that depends on the API level and falls back to a device check
 * on any exception. dispatch then requests a token and turns on either notification or normal
 * message delivery, as notifyMode selects.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.os.Build;

import com.zallarix.pushservice.sdk.global.BuildPropReader;
import com.zallarix.pushservice.sdk.log.EnvironmentChecker;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.huawei.android.pushagent.api.PushManager;

import java.lang.reflect.Method;

class HuaweiPushHandler extends PushHandler {
    private Context context = null;
    /**
     * Set at construction; picks which kind of delivery dispatch enables.
     */
    private boolean notifyMode = false;

    HuaweiPushHandler(Context context, boolean notifyMode) {
        this.context = context;
        this.notifyMode = notifyMode;
    }

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    String[] getPermissions() {
        return null;
    }


    private boolean isEmuiDevice() {
        try {
            String v = null;
            String rom = null;
            String api = null;

            // Above API 26 the API-level property is read through reflection on
            // SystemProperties.get(String); older releases use BuildPropReader for three
            // properties.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                context.getClassLoader();
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                //参数类型
                Class[] typeArgs = new Class[1];
                typeArgs[0] = String.class;
                //参数
                Object[] params = new Object[1];
                params[0] = new String("ro.build.hw_emui_api_level");
                Method get = SystemProperties.getDeclaredMethod("get", typeArgs);
                // get is static, so the Class object passed as the receiver is ignored.
                Object hwSysProp = get.invoke(SystemProperties, params);

                // detect emui
                int version = Integer.parseInt((String) hwSysProp);
                // Example: "21" parses to 21 and returns true. An empty value throws
                // NumberFormatException and goes to the fallback. A value of 0 falls through with
                // all three locals still null, so the method returns false.
                if (version > 0) {
                    return true;
                }
            } else {
                BuildPropReader reader = BuildPropReader.getInstance();
                api = reader.getProperty("ro.build.hw_emui_api_level", null);
                v = reader.getProperty("ro.build.version.emui", null);
                // On this path, any one of the three properties being present counts as EMUI.
                rom = reader.getProperty("ro.confg.hw_systemversion", null);
            }
            if (api != null || v != null || rom != null) {
                PushLog.infoTagged("HuaweiPush", "versionCode: " + api + ", version: " + v + ", sysVersion: " + rom);
            }
            return api != null || v != null || rom != null;
        } catch (Exception ex) {
            PushLog.warn("check emui property fail, " + ex.getMessage());
            // Any failure defers to EnvironmentChecker's device check.
            return EnvironmentChecker.isHuaweiDevice() ? true : false;
        }
    }

    @Override
    boolean isSupported() {
        if (!isEmuiDevice()) {
            PushLog.infoTagged("HuaweiPush", "huawei property is not found.");
            return false;
        }
        return true;
    }

    @Override
    void dispatch(Context context, PushConfig config) {
        // request Huawei token
        PushManager.requestToken(context);

        if (this.notifyMode) {
            PushManager.enableReceiveNotifyMsg(context, true);
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }
}
