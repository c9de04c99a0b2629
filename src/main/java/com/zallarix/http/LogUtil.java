/*
 * Wraps android.util.Log with one global threshold: each method logs only when level is at or
 * below that method's constant.
 */
package com.zallarix.http;

import android.util.Log;

public class LogUtil {
    public static final int LOG_VERBOSE = 1;
    public static final int LOG_DEBUG = 2;
    public static final int LOG_INFO = 3;
    public static final int LOG_WARNING = 4;
    public static final int LOG_ERROR = 5;
    public static final int LOG_NOTHING = 6;
    /**
     * Defaults to LOG_VERBOSE, so every call logs. At level 4 only w and e log, and at LOG_NOTHING
     * (6) nothing does, because e needs 5 or less.
     */
    public static int level = 1;
    public LogUtil() {}
    public static void v(String tag, String msg){
        if(level<=LOG_VERBOSE) {
            Log.v(tag, msg);
        }
    }
    public static void d(String tag, String msg){
        if(level<=LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg){
        if(level<=LOG_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg){
        if(level<=LOG_WARNING) {
            Log.w(tag, msg);
        }
    }
    public static void e(String tag, String msg){
        if(level<=LOG_ERROR) {
            Log.e(tag, msg);
        }
    }
}
