/*
 * Stores the host activity and launches AnalyticsEntryActivity, which creates the HiAnalytics
 * instance; hiAnalyticsInstance stays null until that activity's onCreate has run.
 */
package com.zallarix.hms.AnalyticsKit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.analytics.HiAnalyticsInstance;

public class Analytics
{
    public static Activity mainActivity = null;

    public static HiAnalyticsInstance hiAnalyticsInstance = null;

    public static void Init(Activity activity)
    {
        // Must be assigned before the launch, because the entry activity reads it.
        mainActivity = activity;
        Intent intentTemp = new Intent(mainActivity, AnalyticsEntryActivity.class);
        mainActivity.startActivity(intentTemp);
    }
}
