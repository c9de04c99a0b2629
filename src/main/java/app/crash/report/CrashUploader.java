/*
 * Finds crash files in up to three directories: the native crash dir and the internal and external
 * crash paths. Each file becomes a CrashInfo, and a StatsRequest for it is queued on the
 * BuglyUploader. The crash type comes from the file name and the statistics from the file's last
 * line, which is expected to be the JSON that buildStatsLine writes. register initializes the
 * uploader and subscribes to network changes. A change to state 0, 1 or 2 rescans every directory
 * while UploadConfig.isUploadFailed is set. Files are not deleted here.
 */
package app.crash.report;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.DyLog;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;
import com.zallarix.uploaddata.upload.misc.NetworkChangeListener;
import com.zallarix.uploaddata.upload.misc.SdkConfig;
import app.sysutil.MemoryUtils;
import app.sysutil.StorageUtil;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * crash 上传
 */

public class CrashUploader implements NetworkChangeListener {

    private static CrashUploader instance = new CrashUploader();

    private CrashUploader() {
    }

    /**
     * @param filePath 文件路径，读取崩溃数据
     *                 会读取文件最后一行，按常规操作是，最后一行会记录当前设备的基础信息
     */
    private CrashInfo readCrashInfo(String filePath) {
        // Returns null only when the path is not an existing regular file; otherwise filePath and
        // crashType are always set, and statistics are added when the last line parses.
        File crashFile = new File(filePath);
        CrashInfo result = null;
        if (crashFile.exists() && crashFile.isFile()) {
            result = new CrashInfo(filePath);
            //崩溃类型
            result.crashType = getCrashType(filePath);
            try {
                String lastLine = readLastLine(crashFile, "utf-8");
                DyLog.i("readLastLine last Line is " + lastLine);
                // An empty file gives "" and an unreadable one null; both keep the zero statistics
                // and empty extension.
                if (TextUtils.isEmpty(lastLine)) {
                    return result;
                }
                //提取文件信息
                JSONObject crashObject = new JSONObject(lastLine);
                // optInt and optString give 0 or "" for absent keys, so a partial line fills only
                // the keys it has; the names match those written by buildStatsLine.
                result.runTime = crashObject.optInt("usetime");
                result.freeMemory = crashObject.optInt("availablemem");
                result.appUsedMemory = crashObject.optInt("usemem");
                result.freeDisk = crashObject.optInt("storage");
                result.usedDisk = crashObject.optInt("usestorage");
                result.userId = crashObject.optInt("user_id");
                result.roleId = crashObject.optInt("role_id");
                result.crashExtension = crashObject.optString("crash_extension");
            } catch (Throwable throwable) {
                DyLog.w("genCrashInfo failed for " + throwable.getMessage());
            }
        }
        return result;
    }

    /**
     * 根据文件名获取类型
     */
    private static String getCrashType(String filePath) {
        File file = new File(filePath);
        //C1002 C1003
        String crashType;
        // Example: "Stack-1.txt" maps to C1002, while any other name, such as "tomb.log", maps to
        // C1003.
        if (file.getName().startsWith("Stack-")) {
            crashType = "C1002";
        } else {
            crashType = "C1003";
        }
        return crashType;
    }

    public static CrashUploader getInstance() {
        return instance;
    }

    /**
     * file 要读取文件
     * charset 编码方式 utf-8,utf-16
     */
    public static String readLastLine(File file, String charset) throws IOException {
        // The scan starts one byte before the end, so a trailing newline that ends the file does
        // not stop it. It then walks backwards one byte at a time until it reads a '\n'.
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return null;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long len = raf.length();
            // An empty file returns "" rather than null; readCrashInfo treats both as no
            // statistics.
            if (len == 0L) {
                return "";
            } else {
                long pos = len - 1;
                while (pos > 0) {
                    pos--;
                    raf.seek(pos);
                    if (raf.readByte() == '\n') {
                        break;
                    }
                }
                // No earlier newline was found, so reading restarts at the first byte and the
                // whole file is taken as one line.
                if (pos == 0) {
                    raf.seek(0);
                }
                byte[] bytes = new byte[(int) (len - pos)];
                raf.read(bytes);
                // A null charset falls back to the platform default encoding of String(byte[]).
                if (charset == null) {
                    return new String(bytes);
                } else {
                    return new String(bytes, charset);
                }
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e2) {
                }
            }
        }
        // Reached only when opening fails with FileNotFoundException; other IOExceptions
        // propagate, and readCrashInfo catches them.
        return null;
    }

    /**
     * 上传崩溃数据
     */
    private void uploadCrash(String crashPath) {
        // Every entry of a scanned directory arrives here, so this gate and the regular-file check
        // are the only filters: no name or extension test is applied.
        if(!SdkConfig.networkEnabled){
            DyLog.d("uploadCrash is not auto upload");
            return;
        }
        File crashFile = new File(crashPath);
        if (!crashFile.exists() || !crashFile.isFile()) {
            DyLog.d("uploadCrash file is not exist");
            return;
        }
        StatsRequest request;
        CrashInfo info = readCrashInfo(crashPath);
        DyLog.d("crashInfo " + info.toString());
        if (info == null) {
            DyLog.d("uploadCrash CrashInfo gen failed");
            return;
        }
        // The crash file path reaches the packer through StatsRequest's base constructor.
        request = StatsRequest.create(info);
        BuglyUploader.getInstance().uploadFile(request);
    }

    /**
     * 枚举所有符合要求的文件，并上传。
     */
    private void scanCrashDirs(String[] scanPaths) {
        // Paths that are not directories, and directories that are empty or cannot be listed, are
        // skipped; subdirectory entries are passed on and rejected by uploadCrash.
        for (String path : scanPaths) {
            File dir = new File(path);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        uploadCrash(file.getPath());
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkChanged(int _oldState, int _newState) {
        // States 0, 1 and 2 trigger a new scan, but only while UploadConfig.isUploadFailed is set.
        if (_newState == 0 || _newState == 1 || _newState == 2) {
            if (UploadConfig.isUploadFailed)
            {
                // The listener callback carries no context, so the application context kept in
                // SdkConfig is used.
                uploadCrashes(SdkConfig.appContext);
            }
        }
        DyLog.d("archive onNetWorkStateMgrChange " + "_oldState =" + _oldState + ",_newState=" + _newState + ",Thread.currentThread().getId()=" + android.os.Process.myTid());
    }

    /**
     * 生成 info 行，包括登录用户 id、角色 id、使用的时间、内存与存储信息
     */
    public String buildStatsLine() {
        // Produces one JSON line ending in "\n" with the keys readCrashInfo reads back; e.g. a
        // start 90,500 ms ago gives usetime 90, since integer division drops the remainder.
        JSONObject object = new JSONObject();
        long curTime = System.currentTimeMillis();
        int useTime = (int) ((curTime - UploadConfig.startTime) / 1000);
        try {
            object.put("usetime", useTime);
            object.put("availablemem", (int) MemoryUtils.getAvailableMemory(BuglyUploader.getContext()));
            object.put("usemem", MemoryUtils.getAppMemoryMb());
            // Storage figures are divided by 1024 and narrowed to int; the unit follows whatever
            // StorageUtil returns.
            object.put("storage", (int) (StorageUtil.getAvailableStorage() / 1024));
            object.put("usestorage", (int) (StorageUtil.getUsedStorage() / 1024));
            object.put("user_id", UploadConfig.userId);
            object.put("role_id", UploadConfig.roleId);
            object.put("crash_extension", UploadConfig.crashExtension);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString() + "\n";
    }

    public void register(Context context) {
        //传递初始化数据
        BuglyUploader.getInstance().init(context);
        //网络变化监测
        NetWorkStateMgr mgr = new NetWorkStateMgr(context);
        // Subscribes this singleton through a new NetWorkStateMgr built for the given context,
        // after the uploader has been initialized.
        mgr.addListener(this);
    }

    /**
     * 触发上传
     */
    public void uploadCrashes(Context context) {
        // 枚举所有可能的崩溃目录。
        Set<String> paths = new HashSet<String>();
        // The HashSet drops exact duplicate path strings, so a directory named by two sources is
        // scanned once; empty or null paths are left out.
        String nativeCrashDir = CrashProxy.CRASH_DIR; // 崩溃路径。
        if (!TextUtils.isEmpty(nativeCrashDir)) {
            paths.add(nativeCrashDir);
        }
        String internalCrashDir = StorageUtil.getCrashInternalPath(context); // 内部存储崩溃路径。
        if (!TextUtils.isEmpty(internalCrashDir)) {
            paths.add(internalCrashDir);
        }
        String externalCrashDir = StorageUtil.getCrashCachePath(context); // 外部存储崩溃路径。
        if (!TextUtils.isEmpty(externalCrashDir)) {
            paths.add(externalCrashDir);
        }
        // When none of the three sources yields a path, nothing is scanned.
        if (paths.size() <= 0) {
            DyLog.d("ZMGameLog, no valid crash dir path is found.");
            return;
        }
        scanCrashDirs(paths.toArray(new String[0]));
    }
}
