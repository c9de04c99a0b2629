/*
 * Wraps android.util.Log so that every call is dropped unless the static DEBUG flag is on. All
 * output goes under the single fixed TAG, with the caller's tag folded into the message as "tag :
 * msg". Each level has a plain variant and a Throwable variant, and setLogEnable switches the flag
 * at runtime.
 */
package com.zallarix.duoyioriginshare;

public class Log {
    /**
     * Public and mutable, so code can also assign it directly; it starts false, so nothing is
     * logged until it is set to true.
     */
    public static boolean DEBUG = false;
    public static final String TAG = "ScreenshotListener";
    public static void d(String tag, String msg){
        if (DEBUG){
            // For example d("Share", "ok") emits "Share : ok" at debug level under TAG, whatever
            // tag the caller passed.
            android.util.Log.d(TAG, tag+" : "+msg);
        }
    }

    public static void e(String tag, String msg){
        if (DEBUG){
            android.util.Log.e(TAG, tag+" : "+msg);
        }
    }

    public static void i(String tag, String msg){
        if (DEBUG){
            android.util.Log.i(TAG, tag+" : "+msg);
        }
    }

    public static void setLogEnable(boolean debug){
        DEBUG = debug;
    }

    public static void v(String tag, String msg){
        if (DEBUG){
            android.util.Log.v(TAG, tag+" : "+msg);
        }
    }

    public static void w(String tag, String msg){
        if (DEBUG){
            android.util.Log.w(TAG, tag+" : "+msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr){
        if (DEBUG){
            android.util.Log.d(TAG, tag+" : "+msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr){
        if (DEBUG){
            android.util.Log.e(TAG, tag+" : "+msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr){
        if (DEBUG){
            android.util.Log.i(TAG, tag+" : "+msg, tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr){
        if (DEBUG){
            android.util.Log.v(TAG, tag+" : "+msg, tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr){
        if (DEBUG){
            android.util.Log.w(TAG, tag+" : "+msg, tr);
        }
    }
}
