/*
 * Sets up crash capture for the app. init picks the crash directory, either the caller's path or
 * the StorageUtil default. It then installs DyCrashHandler as the default uncaught-exception
 * handler, starts the native hook when UploadConfig.crashCaptureEnabled is true, and registers
 * CrashUploader. CRASH_DIR is shared static state that DyCrashHandler passes to ExceptionHandler,
 * so crash files can be written only after init has set it. setCrashCapture later switches the
 * native hook and the flag together, and isNativeInit stops InstallJNI from running twice through
 * initNative.
 */
package com.zallarix.crashsdk;

import android.content.Context;
import android.text.TextUtils;

import app.crash.report.CrashUploader;
import app.sysutil.StorageUtil;
import upload.uploader.UploadConfig;

import com.zallarix.dycrashcatcher.DyCrashCatcherApi;
import com.zallarix.dycrashcatcher.DyCrashReport;

/**
 * Entry point of the crash SDK: Java crashes go through DyCrashHandler, native crashes through
 * DyCrashReport; UploadConfig.crashCaptureEnabled is the capture on/off switch.
 */
public class CrashProxy {

    /**
     * Null or empty means there is no directory: init then returns before installing anything, and
     * initNative only logs.
     */
    public static String CRASH_DIR = null;
    private static Thread.UncaughtExceptionHandler sDyCrashHandler;
    private static DyCrashReport sDyCrashReport;
    private static DyCrashCatcherApi sDyNativeCrash;
    /**
     * Set once InstallJNI has run, and cleared by setCrashCapture(false) after UninstallJNI.
     */
    private static boolean isNativeInit = false;

    /**
     * 初始化
     * @param context
     * @param filePath crash文件目录，为空时使用默认目录
     */
    public static void init(Context context, String filePath) {

        //应用传的路径为空，则采用该默认的路径；
        if (!TextUtils.isEmpty(filePath)) {
            CRASH_DIR = filePath;
        } else {
            CRASH_DIR = StorageUtil.getCrashPath(context);
        }
        if(TextUtils.isEmpty(CRASH_DIR)) {
            DyLog.e("CRASH_DIR is null");
            return;
        }
        // Must be built before the set call below, because its constructor saves the current
        // default handler as the one it forwards to.
        sDyCrashHandler = new DyCrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(sDyCrashHandler);
        if(UploadConfig.crashCaptureEnabled){
            initNative();
        }
        CrashUploader.getInstance().register(context);
    }

    private static void initNative() {
        if(isNativeInit) return;
        if(TextUtils.isEmpty(CRASH_DIR)) {
            DyLog.e("initNative but crash_dir is null");
            return;
        }
        ExceptionHandler.createDir(CRASH_DIR);
        sDyCrashReport = new DyCrashReport();
        sDyCrashReport.InstallJNI(CRASH_DIR);
        isNativeInit = true;
    }
    /**
     * 设置是否捕获crash
     * @param capture true或false
     */
    public static void setCrashCapture(boolean capture) {
        // Asking for the state the flag already holds does nothing, so repeated calls don't
        // reinstall or uninstall.
        if(UploadConfig.crashCaptureEnabled == capture) return;

        if(capture) {
            if(TextUtils.isEmpty(CRASH_DIR)){
                DyLog.e("setCrashCapture true but crash_dir is null");
            }else {
                if (!isNativeInit){
                    initNative();
                }else {
                    sDyCrashReport.InstallJNI(CRASH_DIR);
                    isNativeInit = true;
                }
            }
        }else {
            // UninstallJNI is called even if native capture was never set up, creating a
            // DyCrashReport just for that call.
            if(sDyCrashReport != null) {
                sDyCrashReport.UninstallJNI();
            }else {
                sDyCrashReport = new DyCrashReport();
                sDyCrashReport.UninstallJNI();
            }
            isNativeInit = false;
        }
        // Set even when CRASH_DIR is empty. DyCrashHandler also reads this flag, so false stops
        // Java crash files too, while the handler stays installed.
        UploadConfig.crashCaptureEnabled = capture;
    }


    public static void testNativeCrash() {
        sDyCrashReport.CrashJNI();
    }

    /**
     *
     * @param type stats type
     * @param id 用户id
     * @param account 账号；
     *                注意：id与account同时更新
     */
    public static void updateAccount(int type, int id, String account) {
        // Created lazily so the account can be set before native init, or without it.
        if(sDyCrashReport == null)
            sDyCrashReport = new DyCrashReport();
        sDyCrashReport.UpdateAccount(type, id, account);
    }

    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
