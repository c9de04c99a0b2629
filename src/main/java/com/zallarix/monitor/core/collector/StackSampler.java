/*
 * Periodically captures a thread's stack trace as text and keeps the most recent ones keyed by
 * capture time. The shared instance samples the main thread every 52 ms on the PeriodicSampler
 * schedule. Samples live in one static LinkedHashMap, whose insertion order lets sample() evict
 * the oldest first. getSamplesBefore() then returns the formatted samples older than a given time,
 * plus a hash of the newest of them.
 */
package com.zallarix.monitor.core.collector;

import android.os.Looper;

import app.monitor.record.ApmRecord;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 线程堆栈采样机，不停收集线程堆栈信息。
 */
public class StackSampler extends PeriodicSampler {

    /**
     * Map from sample timestamp to stack samples.
     */
    private final static LinkedHashMap<Long, String> samples = new LinkedHashMap<>();
    /**
     * Although maxSamples is per instance, every instance writes to the same static map.
     */
    private final static StackSampler mainThreadSampler = new StackSampler(Looper.getMainLooper().getThread(),
            52);

    /* Max number of samples */
    private int maxSamples = 10;
    private Thread targetThread;

    /**
     * Keeps up to 10 samples by default.
     */
    public StackSampler(Thread targetThread, long interval) {
        this(targetThread, 10, interval);
    }

    public StackSampler(Thread targetThread, int numSamplesCache, long interval) {
        super(interval);
        this.targetThread = targetThread;
        this.maxSamples = numSamplesCache;
    }

    public static StackSampler getInstance() {
        return mainThreadSampler;
    }

    /**
     * format current stack info as string
     */
    @Override
    protected void sample() {
        StringBuilder stringBuilder = new StringBuilder();
        for (StackTraceElement stackTraceElement : targetThread.getStackTrace()) {
            stringBuilder
                    .append(stackTraceElement.toString())
                    .append("\r\n");
        }
        synchronized (samples) {
            // A cap of 0 or less disables eviction, so the map then grows without bound.
            if (samples.size() == maxSamples && maxSamples > 0) {
                Iterator<Long> keys = samples.keySet().iterator();
                long firstKey = keys.next();
                samples.remove(firstKey);
            }
            // Two samples in the same millisecond share a key, so the later replaces the earlier.
            samples.put(System.currentTimeMillis(), stringBuilder.toString());
        }
    }

    /**
     * Get the stack records taken before the given time; the hash of the latest one is appended last.
     */
    public LinkedList<String> getSamplesBefore(long timeWhenDetectSlowFrame) {
        final LinkedList<String> result = new LinkedList<>();
        String latestSample = null;
        synchronized (samples) {
            long latestSampleTime = 0L;
            // Walks in insertion order, so results are oldest first; each entry is the formatted
            // time, a blank line, then the stack.
            for (long sampleTime : samples.keySet()) {
                if (sampleTime < timeWhenDetectSlowFrame) {
                    // With samples at 100, 152 and 204 and a cutoff of 200, the first two are
                    // returned and 152 is the latest.
                    latestSampleTime = Math.max(latestSampleTime, sampleTime);
                    result.add(ApmRecord.timeFormat.format(sampleTime) + "\r\n\r\n" + samples.get(sampleTime));
                }
            }
            if (result.size() > 0) {
                latestSample = samples.get(latestSampleTime);
            }
        }
        if (null != latestSample) {
            // Appends the hash code of the newest matching stack text as the last element, so
            // callers must take it off before treating the list as stacks; no hash is added when
            // nothing matched.
            result.addLast(String.valueOf(latestSample.hashCode()));
        }
        return result;
    }
}
