/*
 * Works out the directories and sizes the SDK uses on device storage. Each path method checks
 * whether external storage is mounted and otherwise falls back to the app's internal files
 * directory. Before Android Q, with a writable external root, some paths go to the shared external
 * root instead; the upload and collect caches do so only when SdkConfig.debugEnabled is set.
 * Storage sizes come from StatFs in KB, and a random device id is kept in a hidden file in the
 * internal files directory, so getOrCreateUuid returns the same value across runs.
 */
package app.sysutil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zallarix.uploaddata.upload.misc.SdkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.UUID;

public class StorageUtil {
    public static final String COLLECT_CACHE_DIR = "collectcache";
    public static final String UPLOAD_CACHE_DIR = "uploadcache";
    /**
     * A child path that starts with a separator is made relative when it is joined to a parent
     * File, so the file ends up inside the app's files directory.
     */
    private static final String USER_INFO_FILE = "/.CrashDevices";

    /**
     * Close failures are swallowed, and a null stream is allowed.
     */
    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                ;
            }
        }
    }

    public static long getAvailableStorage() {
        // Any exception, including one from StatFs, gives 0 KB.
        try {
            if (Environment.getExternalStorageState().equals("mounted")) {
                return getExternalAvailableStorage();
            } else {
                return getInternalAvailableStorage();
            }
        } catch (Exception e) {
            ApmLog.error("getAvailStorage fail: " + e.toString());
            return 0L;
        }
    }

    public static String getOrCreateUuid(Context context) {
        File file = getUuidFile(context);
        String uuid = null;
        String id;
        // The whole file, read character by character, is the id; an unreadable or empty file
        // counts as having none.
        if (file != null && file.exists()) {
            StringBuilder builder = new StringBuilder();

            try {
                FileInputStream inputStream = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(streamReader);

                int read;
                while ((read = bufferedReader.read()) > -1) {
                    builder.append((char) read);
                }

                bufferedReader.close();
                id = builder.toString();
                uuid = id;
            } catch (IOException e) {
                ApmLog.error("getBuglyUUID fail: " + e.toString());
            }
        }

        // A random UUID without its four hyphens leaves 32 hex characters, which are written back
        // so later calls read the same id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            saveUuid(context, uuid);
        }

        return uuid;
    }

    private static File getUuidFile(Context context) {
        File file = null;
        try {
            file = new File(context.getFilesDir(), USER_INFO_FILE);
            return file;
        } catch (Exception e) {
            ApmLog.error("getBuglyUUIDFile fail");
            return null;
        }
    }

    private static String getUploadCachePath() {
        // Two of the three results end in "/" but the getExternalFilesDir one does not. If
        // getExternalFilesDir returns null, the NullPointerException is caught here and the method
        // returns null.
        try {
            return "mounted".equals(Environment.getExternalStorageState())
                    ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Environment.getExternalStorageDirectory().canWrite() && SdkConfig.debugEnabled
                            ? Environment.getExternalStorageDirectory() + "/examplecorp/" + UPLOAD_CACHE_DIR + "/" + SdkConfig.appContext.getPackageName() + "/"
                            : SdkConfig.appContext.getExternalFilesDir(UPLOAD_CACHE_DIR).getPath())
                    : SdkConfig.appContext.getFilesDir() + "/" + UPLOAD_CACHE_DIR + "/";
        } catch (Exception e) {
            ApmLog.error("getCachePath fail: " + e.toString());
            return null;
        }
    }

    public static String getCollectCachePath(){
        // Makes the same choice as getUploadCachePath but has no try, so a null from
        // getExternalFilesDir reaches the caller as a NullPointerException.
        return "mounted".equals(Environment.getExternalStorageState())
                ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Environment.getExternalStorageDirectory().canWrite() && SdkConfig.debugEnabled
                        ? Environment.getExternalStorageDirectory() + "/examplecorp/collectcache/" + SdkConfig.appContext.getPackageName() + "/"
                        : SdkConfig.appContext.getExternalFilesDir(COLLECT_CACHE_DIR).getPath())
                : SdkConfig.appContext.getFilesDir() + "/collectcache/";
    }

    /**
     * 获取外部存储的奔溃目录
     */
    public static String getCrashCachePath(Context ctx) {
        try {
            // Returns "" when no external files directory is available and null on an exception;
            // getCrashPath treats both as a cue to use the internal folder.
            File externalFilesDir = ctx.getExternalFilesDir("crash");
            if (externalFilesDir == null) {
                return "";
            } else {
                return externalFilesDir.getPath() + "/";
            }
        } catch (Exception e) {
            ApmLog.error("getCrashCachePath fail");
            return null;
        }
    }

    /**
     * 获取内部存储的奔溃目录
     */
    public static String getCrashInternalPath(Context ctx) {
        try {
            return ctx.getFilesDir() + "/crash" + "/";
        } catch (Exception e) {
            ApmLog.error("getCrashInternalPath fail");
            return null;
        }
    }

    public static String getCrashPath(Context context) {
        // 优先使用sd卡的崩溃文件夹，其次使用内部空间的崩溃文件夹；
        String crashPath = null;
        try {
            // The external crash path is used only when it is non-empty; otherwise the internal
            // <filesDir>/crash/ path is returned, or null if that lookup fails.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                crashPath = getCrashCachePath(context);
                if (!TextUtils.isEmpty(crashPath)) {
                    return crashPath;
                }
            }
            crashPath = getCrashInternalPath(context);
            return crashPath;
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the cache paths, this picks the shared external root without checking the debug flag,
     * places storageDir directly under it and adds no trailing separator.
     */
    public static String getStoragePath(String storageDir) {
        // 如果sd卡存在，那么应该使用SD卡的空间
        return "mounted".equals(Environment.getExternalStorageState()) ?
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && Environment.getExternalStorageDirectory().canWrite() ?
                        Environment.getExternalStorageDirectory() + "/" + storageDir :
                        SdkConfig.appContext.getExternalFilesDir(storageDir).getPath()) :
                SdkConfig.appContext.getFilesDir() + "/" + storageDir;
    }
    /**
     * Where ApmCacheManager keeps the unsent performance record, with the trailing "/".
     */
    public static String getApmDir() {
        // With external storage unmounted this is <filesDir>/apm/cache/.
        return getStoragePath("apm") + "/cache/";
    }

    private static long getTotalStorage() {
        // Total and available sizes use the same mounted test, so getUsedStorage subtracts figures
        // taken from the same volume.
        return Environment.getExternalStorageState().equals("mounted") ? getExternalTotalStorage() : getInternalTotalStorage();

    }

    public static File getOrCreateUploadCacheDir() {
        String dir = getUploadCachePath();
        // The result of mkdirs is not checked, so the File is returned even if it couldn't be
        // created; the callers that list it check exists() first.
        if (dir != null && !TextUtils.isEmpty(dir)) {
            File uploadDir = new File(dir);
            if (!uploadDir.exists()) {
                uploadDir.mkdirs();
            }
            return uploadDir;
        } else
            return null;
    }

    public static long getUsedStorage() {
        try {
            // Both sizes are in KB: a 64,000,000 KB volume with 20,000,000 KB free gives
            // 44,000,000 KB used.
            return getTotalStorage() - getAvailableStorage();
        } catch (Exception e) {
            ApmLog.error("getUsedStorage fail: " + e.toString());
            return 0L;
        }
    }
    private static long getExternalAvailableStorage() {
        long storage = 0L;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File storageDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(storageDir.getPath());
            long blockSize = statFs.getBlockSize();
            // getAvailableBlocks returns an int, but the long block size makes the product long:
            // 1,000,000 blocks of 4096 bytes give 4,000,000 KB.
            storage = statFs.getAvailableBlocks() * blockSize / 1024L;
        }

        return storage;
    }

    private static long getInternalAvailableStorage() {
        // Sizes here come from the partition that Environment.getRootDirectory() is on.
        StatFs statFs = new StatFs(Environment.getRootDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize / 1024L;
    }

    private static long getExternalTotalStorage() {
        long storage = 0L;
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File storageDir = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(storageDir.getPath());
            long blockSize = statFs.getBlockSize();
            // Uses the same KB conversion as the available count, but over all blocks.
            storage = blockSize * statFs.getBlockCount() / 1024L;
        }

        return storage;
    }

    private static long getInternalTotalStorage() {
        StatFs statFs = new StatFs(Environment.getRootDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockSize * blockCount / 1024L;
    }

    public static void saveUuid(Context context, String uuid) {
        // Does nothing for a null context or an empty id; otherwise overwrites the whole file in
        // UTF-8, which getOrCreateUuid reads back.
        if (context != null && !TextUtils.isEmpty(uuid)) {
            try {
                File file = getUuidFile(context);
                if (file != null) {
                    FileOutputStream outputStream = new FileOutputStream(file);
                    Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
                    writer.write(uuid);
                    writer.close();
                }
            } catch (IOException e) {
                ApmLog.error("setBuglyUUID fail: " + e.toString());
            }

        }
    }
}
