/*
 * Process-wide mutable flags and the application Context, shared through static fields.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;

public class SdkConfig {
    public static boolean debugEnabled = false;
    public static boolean networkEnabled = true;
    public static boolean uploadPaused = false;

    public static Context appContext;
}
