/*
 * Writes crash logs to disk. For a Java crash, handleException logs the stack and device info,
 * then appends a header line, the stack trace and the device info to a timestamped file in the
 * crash directory, followed by CrashUploader's stats line. For a native crash,
 * handleNativeException appends a Java backtrace of the named thread, or of the main thread, to
 * the file the native side gives it, then the same stats line. IO errors are printed rather than
 * thrown, so a failed write doesn't interrupt the crash path.
 */
package com.zallarix.crashsdk;

import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import app.crash.report.CrashUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Set;

public class ExceptionHandler {

    /**
     * Built once at class load from android.os.Build, one "key:value" line per field with a
     * trailing newline, so it can be written directly after the stack.
     */
    private static final String m_info = "Product:" + Build.PRODUCT  + "\n"
            + "CPU_ABI:" + Build.CPU_ABI    + "\n"
            + "TAGS:" + Build.TAGS         + "\n"
            + "VERSION_CODES.BASE:" + Build.VERSION_CODES.BASE    + "\n"
            + "MODEL:" + Build.MODEL       + "\n"
            + "SDK:" + Build.VERSION.SDK_INT          + "\n"
            + "VERSION.RELEASE:" + Build.VERSION.RELEASE  + "\n"
            + "DEVICE:" + Build.DEVICE        + "\n"
            + "DISPLAY:" + Build.DISPLAY       + "\n"
            + "BRAND:" + Build.BRAND         + "\n"
            + "BOARD:" + Build.BOARD         + "\n"
            + "FINGERPRINT:" + Build.FINGERPRINT   + "\n"
            + "ID:" + Build.ID            + "\n"
            + "MANUFACTURER:" + Build.MANUFACTURER  + "\n"
            + "USER:" + Build.USER              + "\n";

    public ExceptionHandler() {
    }

    /**
     * For example, version 2.7.2 gives "Stack-[sdkver 2.7.2]-<yyyy.MM.dd.HH.mm.ss>.log". The time
     * has one-second resolution, and writes append, so two crashes in the same second end up in
     * one file.
     */
    private static String buildCrashStackFileName(String sdkVersion, long timeStamp){
        return String.format(Locale.getDefault(),"Stack-[sdkver %s]-%s.log",
                sdkVersion,
                Utils.getTime(timeStamp, "yyyy.MM.dd.HH.mm.ss"));
    }

    /**
     * 创建目录dir。创建成功返回true，目录已存在或创建失败返回false
     *
     * @param dir 目录路径
     */
    public static boolean createDir(String dir) {
        // Returns false both when the path already exists, even as a plain file, and when mkdirs
        // fails, so callers can't tell those cases apart.
        if(!dir.endsWith(File.separator))
            dir = dir + File.separator;
        File fileDir = new File(dir);
        if(fileDir.exists()){
            return false;
        } else { //文件夹不存在
            return fileDir.mkdirs() ? true : false;
        }
    }

    /**
     * Returns an existing regular file as it is, so callers append to it. A directory at the path
     * gives null, a missing file is created, and an IOException is printed and gives null.
     */
    private static File createFileReturnFile(String path){
        File file;
        try {
            file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    return file;
                } else
                    return null;
            } else {
                return createOnlyFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File createOnlyFile(File file) throws IOException
    {
        // mkdirs creates the whole parent chain. If it fails, && skips createNewFile and null is
        // returned; createNewFile returning false also gives null.
        if (!file.getParentFile().exists()) {
            return (file.getParentFile().mkdirs()&&file.createNewFile())?file:null;
        } else
            return (file.createNewFile())?file:null;
    }


    /**
     * Returns the first thread whose name equals threadName or starts with it; for example,
     * "Worker" matches "Worker-2". Iteration follows the key set of getAllStackTraces, so which of
     * several prefix matches wins isn't fixed. A null or empty name gives null.
     */
    private static Thread getJavaThread(String threadName) {
        if (!TextUtils.isEmpty(threadName)){
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            for (Thread thread : threads){
                if (TextUtils.equals(thread.getName(), threadName) ||
                        (!TextUtils.isEmpty(thread.getName()) && thread.getName().startsWith(threadName))){
                    return thread;
                }
            }
        }
        return null;
    }

    /**
     * Appends the stats line; it lands last, after the stack or the Java backtrace, where
     * CrashUploader reads it.
     */
    private static void handleCrashHead(String path) {
        DyLog.d("handleCrashHead =" + path);
        String stats = CrashUploader.getInstance().buildStatsLine();
        File file = createFileReturnFile(path);
        if(file != null) {
            FileWriter filerWriter = null;
            try {
                filerWriter = new FileWriter(file, true);
                filerWriter.write(stats);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(filerWriter != null) {
                    try {
                        filerWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The header carries the thread id, not the name. With an empty parentDir, the crash only
     * reaches logcat and no file is written.
     */
    public static void handleException(String parentDir, Thread t, Throwable e) {
        //取stack字符串
        String threadprop = "Crash in Thread (" + t.getId() + ")"
                +" sdkVersion:"+ CrashProxy.getSDKVersion();
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // printStackTrace into the StringWriter captures the full trace, causes included, as one
        // string that is both logged line by line and written to the file.
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        if(stacktrace!=null) {
            String arr[] = stacktrace.split("\n");
            for(int i=0;i<arr.length;i++){
                DyLog.e(arr[i]);//打印信息
            }
        }
        //打印手机信息
        DyLog.e(m_info);
        DyLog.e("异常退出！！！！！！");
        //计算stack md5
        Utils.md5(stacktrace);
        //取当前时间戳
        long currentTimeMillis = System.currentTimeMillis();
        //拼合目录
        if(!TextUtils.isEmpty(parentDir)) {
            // A separator is added when parentDir lacks one, so the file lands inside it.
            String path = (parentDir.endsWith(File.separator) ? parentDir : parentDir + File.separator)
                    + buildCrashStackFileName(CrashProxy.getSDKVersion(), currentTimeMillis);
            //写stack文件
            String[] recs = { threadprop + "\n", stacktrace, m_info };
            // recs are written in array order with no separator between them: header, stack, then
            // device info.
            writeStackFile(path, recs);
            handleCrashHead(path);
        }
    }


    /**
     * pasthCrash is the crash file path from the native side, and mClientTid is matched against
     * Java thread names.
     */
    public static void handleNativeException(String pasthCrash, String mClientTid){
        DyLog.d("native crash pasthCrash =" + pasthCrash +" ;threadName =" + mClientTid);
        Thread javaThread = null;
        if (!TextUtils.isEmpty(mClientTid)){
            javaThread = getJavaThread(mClientTid);
        }
        if (javaThread == null) {
            // Falls back to the main thread when no name is given or no thread matches.
            javaThread = Looper.getMainLooper().getThread();
        }

        // This is the thread's live stack at the time of this call, not the stack at the native
        // fault.
        StackTraceElement stackTraceElement[] = javaThread.getStackTrace();
        if (stackTraceElement != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("backtrace: (java)").append("\n");
            for (int i = 0; i < stackTraceElement.length; i ++) {
                // "00" pads the index to two digits, e.g. i=3 gives "    #03 com.a.B(run:42)";
                // indices of 100 or more print three digits.
                stringBuilder.append("    ").append("#").append(new DecimalFormat("00").format(i)).append(" ").append(stackTraceElement[i].getClassName()).append("(").append(stackTraceElement[i].getMethodName()).append(":").append(stackTraceElement[i].getLineNumber()).append(")").append("\n");
            }
            FileWriter filerWriter = null;
            try{
                // Append mode creates a missing file but not missing parent directories.
                filerWriter = new FileWriter(pasthCrash, true);
                filerWriter.write(stringBuilder.toString());
                filerWriter.flush();
                filerWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the backtrace was written.
        handleCrashHead(pasthCrash);
    }

    //写stack文件到目录下
    private static void writeStackFile(String path, String[] recs) {
        DyLog.d("writeStackFile =" + path);
        File file = createFileReturnFile(path);
        if(file != null) {
            FileWriter filerWriter = null;
            try {
                filerWriter = new FileWriter(file, true);
                for(String rec: recs) {
                    filerWriter.write(rec);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(filerWriter != null) {
                    try {
                        filerWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
