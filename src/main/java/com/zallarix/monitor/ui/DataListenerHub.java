/*
 * Static registry that sends three kinds of update to every registered DataListener, passing each
 * RealTimeClient.getData(). Registration, removal and each notification loop hold the list's lock,
 * so callbacks run on the notifying thread with the lock held, and another thread adding or
 * removing a listener waits until the loop ends.
 */
package com.zallarix.monitor.ui;

import java.util.ArrayList;

public class DataListenerHub
{

    private static ArrayList<DataListener> listeners = new ArrayList<DataListener>();

    public static void addListener(DataListener l)
    {
        synchronized (listeners)
        {
            // Removing before adding keeps a listener, matched by equals, from being listed twice;
            // re-adding moves it to the end of the call order.
            listeners.remove(l);
            listeners.add(l);
        }
    }

    public static void notifyCountUpdate()
    {
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).onCountUpdate(RealTimeClient.getData());
            }
        }
    }

    public static void notifyStatsUpdate()
    {
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).onStatsUpdate(RealTimeClient.getData());
            }
        }
    }

    public static void notifyFpsUpdate()
    {
        synchronized (listeners)
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                listeners.get(i).onFpsUpdate(RealTimeClient.getData());
            }
        }
    }

    public static void removeListener(DataListener l)
    {
        synchronized (listeners)
        {
            listeners.remove(l);
        }
    }

}
