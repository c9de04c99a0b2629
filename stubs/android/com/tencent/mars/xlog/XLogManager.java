// Stand-in for Tencent Mars xlog's set-up (the push SDK's name for it), outside code that is not served here. It opens
// one plain text log file, <dir>/<namePrefix>_<yyyyMMdd>.xlog, that com.tencent.mars.xlog.Log appends to.
package com.tencent.mars.xlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XLogManager {
    static File file;
    static boolean console;

    /** Opens the log file in dir (made if missing); consoleLog also copies each line to logcat. The key is not used. */
    public static void initXLog(boolean consoleLog, String dir, String namePrefix, String key) {
        File folder = new File(dir);
        folder.mkdirs();
        console = consoleLog;
        // Date fixed here; xlog rolls files daily.
        file = new File(folder, namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".xlog");
    }
}
