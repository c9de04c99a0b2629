/*
 * Tracks the device battery through a sticky ACTION_BATTERY_CHANGED receiver and a reflected
 * PowerProfile capacity. register() attaches the receiver and reads the capacity once, and each
 * broadcast then overwrites level, scale, temperature and status on the single shared instance.
 * getRemainingCapacity() scales that capacity by the latest level, so it reads zero until
 * register() has run.
 */
package com.zallarix.monitor.core.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 移动设备电池监听器。
 */
public class BatteryMonitor {
    public int level;
    public int scale;
    public double temperature;
    public int status;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Level and scale fall back to their previous values, so a broadcast without these
            // extras leaves them unchanged.
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, scale);
            // The platform reports temperature in tenths of a degree, so the fallback re-encodes
            // the stored value the same way; a raw 315 becomes 31.5.
            int t = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, (int)(temperature * 10));
            temperature = (double)t/10;
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        }
    };
    /**
     * Static, so the flag guards the one receiver of the singleton and keeps register() and
     * unregister() idempotent.
     */
    private static boolean receiverRegistered = false;
    private static double batteryCapacity;

    private final static BatteryMonitor instance = new BatteryMonitor();

    private BatteryMonitor() {

    }

    public static BatteryMonitor getInstance(){
        return instance;
    }

    /**
     * Reads the design capacity through the hidden PowerProfile class by reflection; any failure
     * is printed and yields 0.
     */
    public static double readBatteryCapacity(Context context) {
        double batteryCapacity = 0;
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);

            batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity").invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    public double getRemainingCapacity() {
        // Treats level as a percentage, e.g. level 40 with a 3000 capacity gives 1200.
        return (level * batteryCapacity) / 100;
    }

    public void register(Context context) {
        if (receiverRegistered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, intentFilter);
        batteryCapacity = readBatteryCapacity(context);

        receiverRegistered = true;
    }
    public void unregister(Context context) {
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }
}
