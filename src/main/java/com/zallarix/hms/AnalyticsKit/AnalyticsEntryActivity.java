/*
 * A short-lived activity that enables HMS analytics logging, creates the analytics instance into
 * Analytics.hiAnalyticsInstance, logs success and closes itself at once.
 */
package com.zallarix.hms.AnalyticsKit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;

public class AnalyticsEntryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        HiAnalyticsTools.enableLog();
        // Reads Analytics.mainActivity, so Analytics.Init must have set it first.
        Analytics.hiAnalyticsInstance = HiAnalytics.getInstance(Analytics.mainActivity);
        Log.i("DY_HMS", "AnalyticsKit init success.");
        finish();
    }
}
