package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import upload.uploader.UploadConfig;
import sdk.apm.core.util.ApmLog;
import sdk.apm.core.util.StorageUtil;

public class DeviceInfoUtil {
    public static String getUuid(Context context) {
        if (TextUtils.isEmpty(UploadConfig.cachePath)) {
            UploadConfig.cachePath = StorageUtil.getUuid(context);
            ApmLog.debug("uuid: " + UploadConfig.cachePath);
        }
        return UploadConfig.cachePath;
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
