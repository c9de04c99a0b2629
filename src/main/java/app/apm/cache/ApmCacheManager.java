/*
 * Stores one serialized object per user id as a .apm file in the APM directory, and on uploadAll
 * reads back every .apm file there. Records with at least 20 samples go to uploadApm, and each
 * file is then deleted. saveToFile and deleteCache build the same path from the APM directory plus
 * UploadConfig.userId, so a file is replaced or removed only while that same id is set. Uploads go
 * through the BuglyUploader singleton. They are skipped when SdkConfig.networkEnabled is false or
 * MonitorController.isUploadEnabled() is false.
 */
package app.apm.cache;

import android.content.Context;

import com.zallarix.monitor.core.collector.MonitorController;
import app.monitor.record.ApmRecord;
import app.monitor.data.ApmReport;
import app.monitor.data.BuglyApmRecord;
import app.sysutil.ApmLog;
import app.sysutil.StorageUtil;
import com.zallarix.uploaddata.upload.misc.SdkConfig;
import upload.uploader.BuglyUploader;
import upload.uploader.QaUploader;
import upload.uploader.UploadConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Apm 缓存管理
 * Apm 文件管理
 */
public class ApmCacheManager {
    private static ApmCacheManager instance = new ApmCacheManager();

    public static ApmCacheManager getInstance() {
        return instance;
    }

    /**
     * 读取本地 apm 文件，次数达到 20 的记录会被上传，随后删除文件
     */
    private void uploadPendingFiles() {
        // 获取缓存路径
        String dirPath = StorageUtil.getApmDir();
        File dirFile = new File(dirPath);
        // listFiles yields null when the directory is missing or cannot be listed, which ends the
        // pass quietly.
        File[] subFiles = dirFile.listFiles();
        if (subFiles == null) {
            return;
        }
        for (File file : subFiles) {
            String fileName = file.getName();
            if (fileName.endsWith(".apm")) {
                // readFromFile returns null on any I/O or class-resolution failure; such a file
                // still reaches the delete below.
                ApmRecord record = (ApmRecord) readFromFile(file);
                if (record != null) {
                    int times = record.getSampleCount();
                    // Records with fewer than 20 samples are dropped along with their file, not
                    // kept for a later pass.
                    if (times >= 20) {
                        getInstance().uploadApm(record.getReport());
                        ApmLog.debugIfEnabled("upload " + file.getName());
                    }
                }
                // Every .apm file reached here is removed, whether it was uploaded, had too few
                // samples or could not be read.
                file.delete();
            }
        }
    }

    /**
     * Returns the single object stored in the file, or null when opening, reading or resolving its
     * class fails.
     */
    private Object readFromFile(File file) {
        ApmLog.debugIfEnabled(" read from " + file.getPath());
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            return obj;
        } catch (InvalidClassException e) {
            e.printStackTrace();
            //删除文件
            file.delete();
            ApmLog.debugIfEnabled(" delete from " + file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            StorageUtil.closeQuietly(ois);
            StorageUtil.closeQuietly(fis);
        }
        return null;
    }

    /**
     * 存储
     */
    public void saveToFile(Object data) {
        // The path is plain concatenation, so the file lands inside the directory only if
        // getApmDir() ends with a separator; e.g. "/d/apm/" and userId 42 give "/d/apm/42.apm".
        String name = StorageUtil.getApmDir() + UploadConfig.userId + ".apm";
        File file = new File(name);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Removing any existing file first makes each save leave exactly one serialized object,
        // the latest.
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteCache() {
        String name = StorageUtil.getApmDir() + UploadConfig.userId + ".apm";
        File file = new File(name);
        if (file.exists()) {
            file.delete();
            ApmLog.debugIfEnabled("del " + name);
        }
    }

    /**
     * The two flags are checked independently: pending .apm files are scanned only when upload is
     * enabled, while the gray flag only initializes QaUploader here.
     */
    public void uploadAll(Context context) {
        if (MonitorController.isUploadEnabled()) {
            BuglyUploader.getInstance().init(context);
            uploadPendingFiles();
        }
        if(MonitorController.isGrayEnabled()){
            QaUploader.getInstance().init(context);
        }
    }

    public void uploadToBugly(BuglyApmRecord record) {
        // Same two gates as uploadApm, but the record is wrapped in a MonitorReport instead of a
        // NormalApmReport.
        if (!SdkConfig.networkEnabled) {
            ApmLog.debug("upload Apm is not auto upload");
            return;
        }
        //上传 bugly
        if (MonitorController.isUploadEnabled()) {
            ApmLog.info("ispportBugly true");
            MonitorReport packer = MonitorReport.create(record);
            BuglyUploader.getInstance().uploadPacker(packer);
        }
    }

    /**
     * 上传数据
     */
    public void uploadApm(ApmReport apmReport) {
        // With networking off the report is dropped, not stored for later.
        if(!SdkConfig.networkEnabled){
            ApmLog.debug("upload Apm is not auto upload");
            return;
        }
        ApmLog.info("support " + MonitorController.isUploadEnabled());
        if (MonitorController.isUploadEnabled()) {
            NormalApmReport packer = new NormalApmReport(apmReport);
            BuglyUploader.getInstance().uploadPacker(packer);
        }
    }
}
