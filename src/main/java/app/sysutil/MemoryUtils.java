/*
 * Reads memory figures from Android: free system memory and this process's total PSS, both in MB,
 * and the device total from /proc/meminfo in KB, which is read once and kept in a static field.
 */
package app.sysutil;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

    /**
     * 0 means not read yet; a failed read stores -1, so the file is not read again.
     */
    private static  long cachedTotalMemory = 0;

    /**
     * 获得当前设备的可用内存大小，返回的是MB
     * @param context 可传入应用程序上下文。
     * @return 当前可用内存大小
     */
    public static long getAvailableMemory(Context context) {
        // Without an ActivityManager the MemoryInfo keeps availMem at 0, so 0 MB is returned;
        // otherwise 3,221,225,472 bytes give 3072.
        ActivityManager am = (ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        ActivityManager.MemoryInfo memoryInfo= new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo( memoryInfo );
        }
        // availMem: 当前系统的可用内存
        return memoryInfo.availMem/1024/1024; //byte转mb
    }


    public static  int getAppMemoryMb(){
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getTotalPss is in KB, so 153,600 KB gives 150 and any remainder is dropped.
        int totalMem = memoryInfo.getTotalPss() / 1024; //KB转MB
        return totalMem;
    }
    /**
     * 从 /proc/meminfo 获取系统内存总量并缓存，读取失败时为-1
     * 注意这里返回的是KB字节
     *
     * @return 内存总量
     */
    public static long getTotalMemory() {
        if (cachedTotalMemory == 0) {
            long totalMemory = -1L;
            FileReader localFileReader = null;
            try {
                localFileReader = new FileReader("/proc/meminfo");
                BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
                // 读取meminfo第一行，系统总内存大小
                String str = localBufferedReader.readLine();
                // 获得系统总内存,单位是KB
                if (str != null) {
                    // A first line such as "MemTotal:   3882456 kB" splits on runs of whitespace,
                    // and part 1 is the number in KB.
                    totalMemory = (long) Integer.valueOf(str.split("\\s+")[1]).intValue();
                }
                localBufferedReader.close();
            } catch (IOException err) {
                Log.e("MemorySampler", "getTotalMemory exception = ", err);
            } finally {
                if (localFileReader != null) {
                    try {
                        localFileReader.close();
                    } catch (IOException err) {
                        Log.e("MemorySampler", "close localFileReader exception = ", err);
                    }
                }
            }
            cachedTotalMemory = totalMemory;
        }
        return cachedTotalMemory;
    }
}
