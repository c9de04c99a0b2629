package com.zallarix.monitor.core.collector;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

import app.sysutil.MemoryUtils;

import com.zallarix.monitor.ui.RealTimeClient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Samples the app once a second: CPU times, memory, network bytes and the battery, into RealTimeClient.recordSample.
 * Also tells the CPU's frequency and cores for the reports.
 */
public class CpuCollector extends PeriodicSampler {

    /**
     * One sampler for the whole process; its 1000 ms period gives one sample a second.
     */
    private static final CpuCollector instance = new CpuCollector();

    private CpuCollector() {
        super(1000);
    }

    public static CpuCollector getInstance() {
        return instance;
    }

    /**
     * The first core's highest frequency in kHz, 0 when the system doesn't tell.
     */
    public long getCpuFrequency() {
        // Only cpu0 is read, and the value is in kHz.
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return line == null ? 0 : Long.parseLong(line.trim());
    }

    public int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    void sample() {
        Context context = MonitorController.getContext();
        long procTime = 0;
        String stat = readLine("/proc/self/stat");
        if (stat != null) {
            // Fields after the name: state is field 3, utime 14, stime 15 (clock ticks).
            String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
            // The name in brackets may hold spaces, so the split starts after the last ')'. Field
            // 3 is then index 0, so utime (14) is index 11 and stime (15) is index 12.
            procTime = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        }
        int uid = Process.myUid();
        // The memory value is given in KB (MB × 1024).
        RealTimeClient.getInstance().recordSample(System.currentTimeMillis(), getTotalCpuTime(), procTime,
                context.getPackageName() + ":" + procTime, MemoryUtils.getAppMemoryMb() * 1024,
                TrafficStats.getUidRxBytes(uid), TrafficStats.getUidTxBytes(uid),
                BatteryMonitor.getInstance().getRemainingCapacity(), "");
    }

    /**
     * All cores' time in clock ticks from /proc/stat; where apps may not read it (Android 8 on), the elapsed time
     * of all cores at 100 ticks a second.
     */
    private long getTotalCpuTime() {
        String line = readLine("/proc/stat");
        if (line == null) {
            // Milliseconds / 10 gives ticks at 100 a second, times the cores. For example, 5000 ms
            // on 4 cores gives 500 × 4 = 2000.
            return SystemClock.elapsedRealtime() / 10 * getCpuCoreCount();
        }
        long total = 0;
        // The first line is "cpu" followed by the times. Index 0 is the label, and all the other
        // columns are summed.
        String[] fields = line.trim().split("\\s+");
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        return total;
    }

    /**
     * Only the first line is read; a file that can't be opened or read gives null.
     */
    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }
}
