// Stand-in for HMS Analytics Kit's HiAnalytics, an outside analytics service that is not served here: it hands out the
// app's one analytics instance.
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
        }
        return instance;
    }
}
