package app.monitor.record;

import app.monitor.data.ApmReport;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The samples of one report period, summed until the report is made; kept on disk meanwhile (ApmCacheManager).
 */
public class ApmRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Locale.US keeps the digits ASCII.
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Kept through serialization; it is when the record's period began.
     */
    private final long timestamp = System.currentTimeMillis();
    private int count;
    private long cpu;
    private long memory;
    private long fps;
    /**
     * The network counter is cumulative, so the report uses the last value minus the first.
     */
    private long firstNetBytes;
    private long lastNetBytes;
    private double batteryPower;
    private boolean charging;
    private double batteryTemp;

    /**
     * One sample: cpu %, memory MB, frames in the last second, bytes moved since monitoring began, and the battery.
     */
    public void add(long cpuPercent, long memoryMb, int frames, long netBytes, double power, boolean isCharging,
                    double temperature) {
        if (count == 0) {
            // The first sample's bytes are the baseline.
            firstNetBytes = netBytes;
        }
        count++;
        cpu += cpuPercent;
        memory += memoryMb;
        fps += frames;
        lastNetBytes = netBytes;
        // The battery fields keep only the latest sample.
        batteryPower = power;
        charging = isCharging;
        batteryTemp = temperature;
    }

    /**
     * The samples taken so far.
     */
    public int getSampleCount() {
        return count;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ApmReport getReport() {
        ApmReport report = new ApmReport();
        // Avoids dividing by zero; an empty record reports 0 averages.
        int n = Math.max(count, 1);
        // Integer division: 250 MB over 3 samples gives "83".
        report.memoryPss = String.valueOf(memory / n);
        report.cpuUti = String.valueOf(cpu / n);
        report.fps = String.valueOf(fps / n);
        report.batteryPower = String.valueOf((int) batteryPower);
        // For example, first 1000000 and last 3048576 bytes differ by 2048576, giving "2000" KB.
        report.networkFlow = String.valueOf((lastNetBytes - firstNetBytes) / 1024);
        report.batteryCharge = charging ? "1" : "0";
        report.batteryTemp = String.valueOf(batteryTemp);
        return report;
    }
}
