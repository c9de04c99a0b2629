/*
 * No-op callbacks for DataListenerHub's three notifications; subclasses override only those they
 * need.
 */
package com.zallarix.monitor.ui;

public class DataListener
{

    public void onCountUpdate(DataSnapshot snapshot)
    {
    }

    public void onStatsUpdate(DataSnapshot snapshot)
    {
    }

    public void onFpsUpdate(DataSnapshot snapshot)
    {
    }
}
