// Stand-in for HMS Analytics Kit's HiAnalyticsInstance, an outside analytics service that is not served here. The code
// only creates it and calls none of its members.
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {
    HiAnalyticsInstance() {
    }
}
