/*
 * Static helpers that read app, device, screen and telephony facts from the Android framework for
 * upload reports. Only the UUID is cached, in the shared UploadConfig.uuid field. Every other
 * value is read fresh on each call.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import upload.uploader.UploadConfig;
import app.sysutil.ApmLog;
import app.sysutil.StorageUtil;

public class DeviceInfoUtil {
    public static String getUuid(Context context) {
        // The UUID is filled in on the first call only; later calls return the cached value
        // without going back to storage.
        if (TextUtils.isEmpty(UploadConfig.uuid)) {
            UploadConfig.uuid = StorageUtil.getOrCreateUuid(context);
            ApmLog.debug("uuid: " + UploadConfig.uuid);
        }
        return UploadConfig.uuid;
    }

    /**
     * The app's version name, as the reports send it ("client_version").
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ApmLog.error("getVersionName fail: " + e.getMessage());
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence; String.valueOf turns it into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The device's ANDROID_ID (the serial number needs a privileged permission).
     */
    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getScreenWidth() {
        // Resources.getSystem() gives display metrics for the whole device, in pixels, without
        // needing a Context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name at runtime. An id of 0 means it was not
        // found, and the method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorType = "";
        // Only the listed operator codes get a label. A null or unlisted code returns the empty
        // string.
        String operator = telephonyManager.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")) {
                operatorType = "中国移动";
            } else if (operator.equals("46001")) {
                operatorType = "中国联通";
            } else if (operator.equals("46003")) {
                operatorType = "中国网通";
            }
        }
        return operatorType;
    }
}
