package com.zallarix.pushservice.sdk.log;

import android.os.Build;

/**
 * Facts about the device that the push handlers check.
 */
public class EnvironmentChecker {
    /** Whether the device is made by Huawei, or sold under its Honor brand. */
    public static boolean isHuaweiDevice() {
        return isHuaweiName(Build.MANUFACTURER) || isHuaweiName(Build.BRAND);
    }

    private static boolean isHuaweiName(String name) {
        // equalsIgnoreCase gives false for null, so a missing build field counts as not Huawei.
        return "huawei".equalsIgnoreCase(name) || "honor".equalsIgnoreCase(name);
    }
}
