/*
 * Runs sample() repeatedly on the MonitorHandler thread at a fixed interval until stopped. start()
 * posts the self-rescheduling task and stop() clears the flag and removes any pending post.
 */
package com.zallarix.monitor.core.collector;

import app.monitor.util.MonitorHandler;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class PeriodicSampler {
    protected AtomicBoolean running;
    protected long interval;

    abstract void sample();

    public PeriodicSampler(long interval) {
        this.running = new AtomicBoolean(false);
        // An interval of 0 means the default of 300 ms.
        this.interval = 0 == interval ? 300 : interval;
    }

    public void start() {
        // The compare-and-set keeps a second start() from posting a second task chain.
        if (running.compareAndSet(false, true)) {
            MonitorHandler.getInstance().postDelayed(samplingTask, interval);
        }
    }

    public void stop() {
        // Clearing the flag first keeps a task already running from posting again after removal.
        running.set(false);
        MonitorHandler.getInstance().removeCallbacks(samplingTask);
    }

    // Takes one sample, then reschedules itself for as long as the sampler is running.
    private Runnable samplingTask = new Runnable() {
        @Override
        public void run() {
            PeriodicSampler.this.sample();
            if (PeriodicSampler.this.running.get()) {
                MonitorHandler.getInstance().postDelayed(samplingTask, interval);
            }
        }
    };
}
