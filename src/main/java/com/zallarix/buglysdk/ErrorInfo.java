/*
 * Snapshot of process and device state for one error report: the package-private constructor
 * samples seconds since UploadConfig.startTime plus memory and storage figures, and uploadError
 * adds the stack with setStack before ErrorBuglyPostDP serialises the fields.
 */
package com.zallarix.buglysdk;

import app.sysutil.MemoryUtils;
import app.sysutil.StorageUtil;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 10088L;
    public int runTime;
    public int freeMemory;
    public int appUesdMemory;
    public int freeDisk;
    public int usedDisk;
    public String mStack;
    public String mErrorName;

    ErrorInfo(String error) {
        // Whole seconds, truncated: 95,500 ms since start gives 95.
        runTime = (int) ((System.currentTimeMillis() - UploadConfig.startTime) / 1000);
        freeMemory = (int) MemoryUtils.getAvailableMemory(BuglyUploader.getContext());
        appUesdMemory = MemoryUtils.getAppMemoryMb();
        freeDisk = (int) (StorageUtil.getAvailableStorage() / 1024);
        usedDisk = (int) (StorageUtil.getUsedStorage() / 1024);
        mErrorName = error;
    }

    public void setStack(String stack) {
        mStack = stack;
    }
}
