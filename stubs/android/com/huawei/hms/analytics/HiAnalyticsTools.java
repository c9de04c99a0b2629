// Stand-in for HMS Analytics Kit's HiAnalyticsTools, an outside analytics service that is not served here.
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    /** Turns on the SDK's debug log; the stand-in keeps no log of its own. */
    public static void enableLog() {
    }
}
