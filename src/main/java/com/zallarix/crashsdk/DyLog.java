/*
 * Thin wrappers over android.util.Log under a single tag. Only debug messages are gated, and they
 * print only while SdkConfig.debugEnabled is set.
 */
package com.zallarix.crashsdk;

import android.util.Log;

import com.zallarix.uploaddata.upload.misc.SdkConfig;

public class DyLog {

    public static final String TAG = "CrashSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        if(SdkConfig.debugEnabled)
            Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
