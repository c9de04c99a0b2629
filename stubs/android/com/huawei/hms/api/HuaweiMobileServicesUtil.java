// Stand-in for HMS Core's HuaweiMobileServicesUtil, outside code that is not served here.
package com.huawei.hms.api;

import android.app.Application;

public class HuaweiMobileServicesUtil {
    /** Registers the application with HMS Core; the stand-in has no HMS Core to register it with. */
    public static void setApplication(Application application) {
    }
}
