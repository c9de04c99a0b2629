// Stand-in for Tencent Mars xlog's Log, outside code that is not served here: appends "time level/tag: message" lines to
// the file that XLogManager.initXLog opened (nothing before that), and to logcat when it was asked to.
package com.tencent.mars.xlog;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    public static void d(String tag, String msg) {
        write('D', tag, msg);
    }

    public static void i(String tag, String msg) {
        write('I', tag, msg);
    }

    public static void w(String tag, String msg) {
        write('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        write('E', tag, msg);
    }

    private static synchronized void write(char level, String tag, String msg) {
        if (XLogManager.console) {
            android.util.Log.println(level == 'D' ? 3 : level == 'I' ? 4 : level == 'W' ? 5 : 6, tag, msg);
        }
        if (XLogManager.file == null) {
            return;
        }
        try (FileWriter out = new FileWriter(XLogManager.file, true)) {
            out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // a log line that can't be written is dropped, as xlog drops it
        }
    }
}
