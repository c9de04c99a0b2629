package app.monitor.data;

import app.monitor.record.ApmRecord;

import java.io.Serializable;
import java.util.List;

/**
 * One lag (a "block"): when the frame rate fell, the memory then, and the main thread's stacks sampled before it.
 */
public class BuglyApmRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long time;
    public final int fps;
    /** Memory (PSS) in MB. */
    public final long memoryPss;
    public final List<String> stacks;

    public BuglyApmRecord(long time, int fps, long memoryPss, List<String> stacks) {
        this.time = time;
        this.fps = fps;
        this.memoryPss = memoryPss;
        this.stacks = stacks;
    }

    /**
     * Built from the time in ms, so two lags in the same ms share an id and a BlockStore key.
     */
    public String getRecordId() {
        return "Monitor-" + time;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("time: " + ApmRecord.timeFormat.format(time) + "\nfps: " + fps
                + "\nmemory: " + memoryPss + " MB\n");
        // stacks must not be null; each stack goes on its own line.
        for (String stack : stacks) {
            text.append('\n').append(stack);
        }
        return text.toString();
    }
}
