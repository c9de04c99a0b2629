/*
 * Central logger for the push SDK. Each level has a default-tag shortcut and a tagged form. The
 * tagged form forwards to the current LogSink, swallowing anything it throws, and mirrors the
 * message to logcat when logcatEnabled is set. init chooses the sink: a class name saved in shared
 * preferences is instantiated reflectively, and the built-in XLogSink is the fallback. XLogSink
 * writes per-process xlog files and trims old ones.
 */
package com.zallarix.pushservice.sdk.log;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.XLogManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PushLog {
    /**
     * Null until init, so earlier calls reach only logcat; each init replaces it.
     */
    private static LogSink sink;
    /**
     * Off by default; when true, every message is written to logcat as well as to the sink.
     */
    public static boolean logcatEnabled;

    public static void debug(final String log) {
        debugTagged("ZallarixPushSDK", log);
    }

    /**
     * Sink failures are swallowed so a faulty sink cannot break the caller, and logcat output
     * still happens after a sink exception.
     */
    public static void debugTagged(final String tag, final String log) {
        if (sink != null) {
            try {
                sink.debug(tag, log);
            } catch (Throwable e) {
            }
        }
        if (logcatEnabled)  {
            Log.d(tag, log);
        }
    }

    public static void error(final String log) {
        errorTagged("ZallarixPushSDK", log);
    }

    public static void errorTagged(final String tag, final String log) {
        if (sink != null) {
            try {
                sink.error(tag, log);
            } catch (Throwable e) {

            }
        }
        if (logcatEnabled){
            Log.e(tag, log);
        }
    }

    private static LogSink createSink(Context context) {
        // MODE_MULTI_PROCESS makes the preferences file be reread, so a name saved in another
        // process is seen here at init.
        final SharedPreferences preferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        String sinkName = preferences.getString("KEY_LOG_NAME", null);
        // With no saved name, or an empty one, reflection is skipped and the code goes straight to
        // XLogSink.
        if (!TextUtils.isEmpty(sinkName)) {
            // preferences.getString不会crash,但是加载用户没有的类,会crash
            try {
                // Needs a public no-argument constructor and a class implementing LogSink.
                Class clazz = Class.forName(sinkName);
                // Class-loading, access, instantiation, cast and static-initialiser failures each
                // log a message and fall through to XLogSink below.
                return (LogSink) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            } catch (InstantiationException e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            } catch (ClassCastException | ExceptionInInitializerError e) {
                Log.e("test", "get logger fail");
                e.printStackTrace();
            }
        }
        return new XLogSink();
    }

    public static void info(final String log) {
        infoTagged("ZallarixPushSDK", log);
    }

    public static void infoTagged(final String tag, final String log) {
        if (sink != null) {
            try {
                sink.info(tag, log);
            } catch (Throwable e) {

            }
        }
        if (logcatEnabled){
            Log.i(tag, log);
        }
    }

    public static void init(Context context) {
        // If sink.init throws, the error is printed but the sink stays installed, so later calls
        // still reach it.
        sink = createSink(context);
        if (sink != null) {
            try {
                sink.init(context);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
            info("logTool init, logout: " + logcatEnabled + ", logger: " + sink.getClass().getName());
        }
    }

    /**
     * Stores a fully qualified LogSink class name for createSink; apply writes asynchronously, and
     * the choice takes effect only at the next init.
     */
    public static void saveSinkName(Context context, String name) {
        final SharedPreferences preferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("KEY_LOG_NAME", name);
        editor.apply();
    }

    public static void warn(final String log) {
        warnTagged("ZallarixPushSDK", log);
    }

    public static void warnTagged(final String tag, final String log) {
        if (sink != null) {
            try {
                sink.warn(tag, log);
            } catch (Throwable e) {

            }
        }
        if (logcatEnabled){
            Log.w(tag, log);
        }
    }



    static private class XLogSink implements LogSink {
        /**
         * Static, so xlog is set up at most once per process, even if several XLogSink instances
         * are initialised.
         */
        private static boolean isInited = false;

        /**
         * Keeps the two newest files whose names start with pushLog_ plus the given prefix. Files
         * are sorted oldest first by modification time, and all but the last two are deleted; e.g.
         * five matches lose the three oldest.
         */
        private static void cleanOldLogs(String dirPath, final String processName) {
            Log.w("push", "cleanLogCache path =" + dirPath);
            File folder = new File(dirPath);
            List<File> fileList = new LinkedList<>();
            for (File file : folder.listFiles()) {
                String fileName = file.getName();
                if (fileName.startsWith("pushLog_" + processName)) {
                    fileList.add(file);
                    Log.w("push", "add fileName=" + fileName);
                }
            }
            // Zero or one matching file needs no cleanup.
            if (fileList.size() < 2) {
                return;
            }
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Compares by sign rather than casting the long difference to int, so large
                    // time gaps cannot flip the order.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0) {
                        return 1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });

            // keep only the two newest log files
            for (int i = 0; i < fileList.size() - 2; i++) {
                Log.w("push", "delete fileNam=" + fileList.get(i).getName());
                fileList.get(i).delete();
            }
        }

        /**
         * Finds this process's name by matching its pid among the running app processes; returns
         * an empty string when no entry matches or the service is unavailable.
         */
        static String getProcessName(Context cxt) {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
            return "";
        }

        static void initForProcess(Context context) {
            String name = getProcessName(context);
            initXLog(context, name);
        }

        static void initXLog(Context context, String processName) {
            if (isInited) {
                return;
            }
            isInited = true;
            String namePrefix = "";
            // An empty process name is not null, so it still adds a lone underscore. For example,
            // process com.app:push with package com.app gives the prefix
            // pushLog_com.app_com.app:push.
            if (processName != null) {
                namePrefix = "_" + processName;
            }
            String packageName = context.getPackageName();
            // write to SD card
            String path;
            // Public external storage is used only when the context is an Activity and the
            // write-storage permission is granted; otherwise logs go under the app's external
            // cache directory.
            if (context instanceof Activity
                    && (context.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                    Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)) {
                path = Environment.getExternalStorageDirectory().getPath() + File.separator + "zallarix" + File.separator
                        + "push" + File.separator + "logs" + File.separator;
            } else {
                // log SD card cache as fallback
                path = context.getExternalCacheDir().getPath() + File.separator + "push" + File.separator + "logs" + File.separator;
            }
            // xlog setup errors are swallowed, and old-file cleanup runs either way.
            try {
                XLogManager.initXLog(false, path, "pushLog_" + packageName + namePrefix, null);
            } catch (Exception e) {
            }
            // Passing the package name matches the files of every process of the app, because
            // every name prefix set above starts with pushLog_ and the package name.
            cleanOldLogs(path, packageName);
        }


        @Override
        public void debug(String tag, String log) {
            com.tencent.mars.xlog.Log.d(tag, log);
        }

        @Override
        public void init(Context context) {
            initForProcess(context);
        }

        @Override
        public void error(String tag, String log) {
            com.tencent.mars.xlog.Log.e(tag, log);
        }

        @Override
        public void warn(String tag, String log) {
            com.tencent.mars.xlog.Log.w(tag, log);
        }

        @Override
        public void info(String tag, String log) {
            com.tencent.mars.xlog.Log.i(tag, log);
        }
    }
}
