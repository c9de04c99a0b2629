package app.monitor.worker;

/**
 * A collector that can be started and stopped.
 */
public abstract class BaseMonitor {
    /**
     * Set by subclasses; stop() ends each one's collection.
     */
    protected boolean running;

    public abstract void stop();
}
