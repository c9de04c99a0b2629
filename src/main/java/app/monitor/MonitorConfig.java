package app.monitor;

/**
 * How the APM gets its frames.
 */
public class MonitorConfig {
    /**
     * True when the game reports each frame (MonitorApi.updateFrame); the Choreographer sampler then stays off.
     */
    public static boolean frameMonitorEnabled;
}
