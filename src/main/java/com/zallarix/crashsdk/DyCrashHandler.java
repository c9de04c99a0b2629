/*
 * Default uncaught-exception handler that, when capture is enabled, writes a crash file through
 * ExceptionHandler. It then passes the crash on to the handler that was the default when it was
 * constructed.
 */
package com.zallarix.crashsdk;

import upload.uploader.UploadConfig;

public class DyCrashHandler implements Thread.UncaughtExceptionHandler{

    private Thread.UncaughtExceptionHandler originaHandler;

    DyCrashHandler() {
        originaHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if(UploadConfig.crashCaptureEnabled) {
            ExceptionHandler.handleException(CrashProxy.CRASH_DIR, t, e);
        }
        if(originaHandler != null)
            originaHandler.uncaughtException(t, e);
    }
}
