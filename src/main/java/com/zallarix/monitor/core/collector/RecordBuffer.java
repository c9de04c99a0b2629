/*
 * Holds ApmRecord entries in one static list guarded by its own monitor. drainBefore() copies the
 * entries older than a cutoff and then empties the list.
 */
package com.zallarix.monitor.core.collector;

import app.monitor.record.ApmRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecordBuffer {
    private static final List<ApmRecord> records = new LinkedList<>();
    private final static RecordBuffer instance = new RecordBuffer();
    private RecordBuffer(){}

    public static RecordBuffer getInstance() {
        return instance;
    }

    /**
     * Clears the whole list, so records at or after the cutoff are discarded rather than kept;
     * with records at 10, 20 and 30 and a cutoff of 25, only 10 and 20 come back and all three are
     * gone.
     */
    public static List<ApmRecord> drainBefore(long timeWhenDetectSlowFrame) {
        synchronized (records) {
            if (records.isEmpty()) {
                return Collections.emptyList();
            }
            List<ApmRecord> snapshot = new ArrayList<>();
            for (ApmRecord record : records) {
                if (record.getTimestamp() < timeWhenDetectSlowFrame) {
                    snapshot.add(record);
                }
            }
            records.clear();
            return snapshot;
        }
    }
}
