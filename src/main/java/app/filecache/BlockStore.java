/*
 * Keeps serialized objects as files in the upload cache directory, one file per key, named
 * key_count_timestamp.uplog. saveObject looks for an existing file through findFileByPrefix, which
 * compares the text before the first underscore with the key. A new key gets a fresh file with
 * count 1, while a repeated key only has its file renamed with the count raised by one. The
 * readers deserialize one file by key, name or path, or every .uplog file at once, and
 * trimCacheFiles and deleteFile remove files. Every call goes through the one shared instance and
 * gets the directory from StorageUtil again each time.
 */
package app.filecache;

import android.text.TextUtils;

import app.sysutil.ApmLog;
import app.sysutil.StorageUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class BlockStore {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static BlockStore instance = new BlockStore();

    /** Key prefix of the stored lags (saveObject(BLOCK_KEY + record id, record)). */
    public static final String BLOCK_KEY = "block";

    /**
     * Used in every file name. Its own underscore makes a name split into four parts on "_", so
     * the key is at index 0 and the count at index 1, and a key that contains "_" would not be
     * found again.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.US);

    private BlockStore() {
    }

    /**
     * Raises the count in a name of the form key_count_timestamp.uplog and stamps the current
     * time, so block7_1_<old time>.uplog becomes block7_2_<now>.uplog in the same directory; a
     * count that is not a number throws NumberFormatException.
     */
    private void renameWithIncrementedIndex(String path) {
        File file = new File(path);
        String oldFileName = file.getName();
        String key_index = oldFileName.split("_")[1];
        int newIndex = Integer.parseInt(key_index) + 1;
        String key = oldFileName.split("_")[0];
        String newFileName = key + "_" + (newIndex) + "_" + timestampFormat.format(new Date()) + ".uplog";
        // The directory is the path with the name cut off its end, so it keeps its trailing
        // separator.
        renameFile(file.getPath().substring(0, file.getPath().length() - oldFileName.length()), oldFileName, newFileName);
    }



    /**
     * 删除超过三天的过期文件
     * */
    private void deleteExpiredFiles(File[] deleteArr) {

        // Deletes each file last modified more than three days ago; 3*24*60*60*1000 = 259,200,000
        // ms still fits in an int, so the product does not overflow before it is compared with the
        // long difference.
        ApmLog.debugWithTag("FileLogCache", "deletePostFile");
        List<File> files = new LinkedList<File>(Arrays.asList(deleteArr));
        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            if (System.currentTimeMillis() - file.lastModified() > 3 * 24 * 60 * 60 * 1000) {
                ApmLog.debugWithTag("FileLogCache", "deletePostFile delete = " + file.getPath());
                file.delete();
                iterator.remove();
            }
        }
        files.toArray(new File[0]);
    }

    /**
     * 通过前缀获取缓存文件路径
     * */
    private String findFileByPrefix(String key) {
        // A file matches only when the text before its first underscore equals the key exactly, so
        // key "block1" does not match "block12_1_<time>.uplog". The first match in listFiles order
        // wins, and null comes back for an empty key, a missing directory or no match.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String findFilePath = null;
        File savedDir = StorageUtil.getOrCreateUploadCacheDir();
        if (savedDir != null && savedDir.exists()) {
            File[] files = savedDir.listFiles();
            if (files == null) {
                return null;
            }
            boolean hasKeyFile = false;
            for (File file : files) {
                // Directories are skipped; split always yields at least one part for a non-empty
                // name, so index 0 is present.
                if (file.isFile()) {
                    String[] retList = file.getName().split("_");
                    if (key.equals(retList[0])) {
                        findFilePath = file.getPath();
                        hasKeyFile = true;
                        break;
                    }
                }
            }
            if (!hasKeyFile) {
                findFilePath = null;
            }
        }
        return findFilePath;
    }

    public static BlockStore getInstance() {
        return instance;
    }

    /**
     * Deserializes one object from the file and returns null when the read fails for any caught
     * reason.
     */
    private Object readObjectFromFile(File file) {
        ApmLog.debug(" read from " + file.getPath());
        Object obj = null;
        try {
            FileInputStream fis = new FileInputStream(file);//读取文件用文件输入流
            ObjectInputStream ois = new ObjectInputStream(fis);//输入流是对象类型
            obj = ois.readObject();//读取一个对象
            ois.close();
            fis.close();
        } catch (InvalidClassException e) {
            e.printStackTrace();
            //如果一个对象存为二进制文件之后，未来再也读不出来了（如：对象所属类被修改过序列化id)，那么对象文件就成了垃圾。
            //因为很可能有垃圾积累下来，所以一旦读取时检测到这种情况就删除这个文件。
            file.delete();
            ApmLog.debug(" delete from " + file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }


    /*将指定文件重命名为指定名称*/
    private void renameFile(String newFileDir, String oldFileName, String newFileName) {
        // An unchanged name, or a target name that already exists, leaves the old file as it is
        // and only logs a warning; the result of renameTo is not checked.
        if (!oldFileName.equals(newFileName)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldFile = new File(newFileDir + "/" + oldFileName);
            File newFile = new File(newFileDir + "/" + newFileName);
            if (!oldFile.exists()) {
                return;//重命名文件不存在
            }
            if (newFile.exists())//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
            {
                ApmLog.warn(newFileName + "已经存在！");
            } else {
                oldFile.renameTo(newFile);
            }
        } else {
            ApmLog.warn("新文件名和旧文件名相同...");
        }
    }


    /**
     * 缓存文件超过200个时，删除其中的过期文件
     * */
    public void trimCacheFiles() {
        // Trims only when the cache holds more than 200 regular files, and then removes only files
        // older than three days, so the count can stay above 200.
        File dir = StorageUtil.getOrCreateUploadCacheDir();
        if (dir != null && dir.exists()) {
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isFile();
                }
            };
            File[] fileArr = dir.listFiles(fileFilter);
            if (fileArr == null) {
                return;
            }
            if (fileArr.length > 200) {
                deleteExpiredFiles(fileArr);
            }
        }
    }

    /*删除指定文件*/
    public void deleteFile(String key) {
        // Finds the file by key the same way saveObject does, so it removes at most the first
        // matching file.
        String findFile = findFileByPrefix(key);
        if (TextUtils.isEmpty(findFile)) {
            return;
        }

        File file = new File(findFile);
        if (file.exists() && file.isFile()) {
            ApmLog.debug("delete file :" + findFile);
            file.delete();
        }
    }


    /*反系列化所有的Object数据*/
    public List<Object> readAllLogs() {
        // Returns null when the directory can't be resolved or listed, and an empty list when no
        // .uplog file yields an object. Reading through readObjectFromFile deletes files whose
        // class no longer matches along the way.
        File dir = StorageUtil.getOrCreateUploadCacheDir();
        if (dir != null && dir.exists()) {
            File[] fileArr = dir.listFiles();
            if (fileArr == null) {
                return null;
            }
            List<Object> fileObjectList = new LinkedList<>();
            for (File file : fileArr) {
                if (file.isFile() && file.getPath().endsWith(".uplog")) {
                    Object o = readObjectFromFile(file);
                    if (o != null) {
                        fileObjectList.add(o);
                    }
                }
            }
            return fileObjectList;
        } else {
            return null;
        }
    }

    /*获取路径的所有缓存路径*/
    public List<String> listFilePaths() {
        // Lists every entry, directories included, and returns null in the same cases as
        // readAllLogs.
        File dir = StorageUtil.getOrCreateUploadCacheDir();
        if (dir != null && dir.exists()) {
            File[] fileArr = dir.listFiles();
            if (fileArr == null) {
                return null;
            }
            List<String> filePathList = new LinkedList<>();
            for (File file : fileArr) {
                filePathList.add(file.getPath());
            }
            return filePathList;
        } else {
            return null;
        }
    }

    /**
     * The names of the stored lags (keys starting with BLOCK_KEY), for the overlay's block list.
     */
    public List<String> getBlockNames() {
        // Filters on the start of the name, not on the part before the underscore, and always
        // returns a list, which is empty when the directory can't be listed.
        List<String> names = new LinkedList<>();
        List<String> paths = listFilePaths();
        if (paths != null) {
            for (String path : paths) {
                String name = new File(path).getName();
                if (name.startsWith(BLOCK_KEY)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public Object readBlock(String name) {
        // The directory File becomes its path through string concatenation, so a name from
        // getBlockNames maps back to the same file.
        return readObjectFromPath(StorageUtil.getOrCreateUploadCacheDir() + "/" + name);
    }

    public Object readObjectByKey(String key) {

        // Unlike readAllLogs, an InvalidClassException falls into the IOException branch here, so
        // the unreadable file is kept and null is returned.
        String findFile = findFileByPrefix(key);
        if (TextUtils.isEmpty(findFile)) {
            return null;
        }
        File file = new File(findFile);
        ApmLog.debugWithTag("FileLogCache", "file read form = " + findFile);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);//读取文件用文件输入流
                ObjectInputStream ois = new ObjectInputStream(fis);//输入流是对象类型
                Object obj = ois.readObject();//读取一个对象
                ois.close();
                fis.close();
                return obj;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object readObjectFromPath(String filePath) {

        // Returns null for a missing file or a failed read and logs the path in both cases;
        // nothing is deleted.
        File file = new File(filePath);
        ApmLog.debugWithTag("FileLogCache", "file read form = " + filePath);

        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);//读取文件用文件输入流
                ObjectInputStream ois = new ObjectInputStream(fis);//输入流是对象类型
                Object obj = ois.readObject();//读取一个对象
                ois.close();
                fis.close();
                return obj;
            } catch (IOException e) {
                ApmLog.debugWithTag("FileLogCache", "file read error = " + filePath);
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                ApmLog.debugWithTag("FileLogCache", "file read error = " + filePath);
                e.printStackTrace();
            }
        } else {
            ApmLog.debugWithTag("FileLogCache", "file no exit = " + filePath);
        }
        return null;
    }

    public void saveObject(String key, Object data) {
        // When a file for the key already exists, data is not written at all: only the count and
        // timestamp in that file's name change, so the stored object stays the one from the first
        // save.
        String findFile = findFileByPrefix(key);
        if (!TextUtils.isEmpty(findFile)) {
            renameWithIncrementedIndex(findFile);
            return;
        }
        File dir = StorageUtil.getOrCreateUploadCacheDir();
        if (dir == null) {
            return;
        }
        System.currentTimeMillis();
        // New files start at count 1, e.g. block7_1_<timestamp>.uplog, which
        // renameWithIncrementedIndex raises on later saves.
        String filePath = dir.getAbsolutePath() + "/" + key + "_" + "1_" + timestampFormat.format(new Date()) + ".uplog";
        ApmLog.debugWithTag("FileLogCache", "file write to = " + filePath);
        File file = new File(filePath);
        // 如果目录不存在，即创建
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        //如果文件存在,先删除.可能的被占用,阻止数据存存
        if (file.exists()) {
            file.delete();
        }
        try {
            // An object that isn't Serializable makes writeObject throw NotSerializableException,
            // an IOException that is only printed here.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);//输出文件用文件流
            ObjectOutputStream oos = new ObjectOutputStream(fos);//输出的是对象类型
            oos.writeObject(data);//把这个对象写入.
            oos.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
