/*
 * Sets up HMS for games. It stores the activity in mainActivity, which the other GameService
 * classes read, registers that activity's application with HMS and initializes the JOS apps
 * client. It must run before any sign-in or update check.
 */
package com.zallarix.hms.GameService;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;

public class GameLaunching
{
    public static Activity mainActivity = null;

    public static void Init(Activity activity)
    {
        mainActivity = activity;
        HuaweiMobileServicesUtil.setApplication(mainActivity.getApplication());
        JosAppsClient appsClient = JosApps.getJosAppsClient(mainActivity, null);
        appsClient.init();
        Log.i("DY_HMS", "GameLaunching init success");
    }
}
