/*
 * Static wrappers over android.util.Log: most use the fixed tag "uploadSDK", debugWithTag takes
 * the caller's tag, and debugIfEnabled logs only when SdkConfig.debugEnabled is set.
 */
package app.sysutil;

import android.util.Log;

import com.zallarix.uploaddata.upload.misc.SdkConfig;

public  class ApmLog {


    public static void debug(String format) {
        Log.d("uploadSDK", format);
    }
    public static void debugWithTag(String tag, String format) {
        Log.d(tag, format);
    }
    public static void debugIfEnabled(String format) {
        if (SdkConfig.debugEnabled)
            Log.d("uploadSDK", format);
    }

    public static void error(String format) {
        Log.e("uploadSDK", format);
    }

    public static void info(String format) {
        Log.i("uploadSDK", format);
    }

    public static void warn(String format) {
        Log.w("uploadSDK", format);
    }

}
