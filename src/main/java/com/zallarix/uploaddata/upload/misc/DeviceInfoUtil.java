package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import upload.uploader.UploadConfig;
import app.sysutil.ApmLog;
import app.sysutil.StorageUtil;

public class DeviceInfoUtil {
    public static String getUuid(Context context) {
        if (TextUtils.isEmpty(UploadConfig.cachePath)) {
            UploadConfig.cachePath = StorageUtil.getOrCreateUuid(context);
            ApmLog.debug("uuid: " + UploadConfig.cachePath);
        }
        return UploadConfig.cachePath;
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

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorType = "";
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
