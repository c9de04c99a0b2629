/*
 * Detects HMS by looking for the com.huawei.hwid package. It then fetches an HMS token on a
 * background thread and reports it as a bind success, with "_1" appended to the device id.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.PushEventDispatcher;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.util.List;

public class HmsPushHandler extends PushHandler {
    /**
     * Used only by isSupported; dispatch works with the context passed to it.
     */
    private Context context;

    public HmsPushHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "hms";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        // Scans every installed package; an empty or null list means unsupported.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null && !packageInfos.isEmpty()) {
            for (PackageInfo info: packageInfos) {
                if ("com.huawei.hwid".equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    void dispatch(final Context context, PushConfig config) {
        // getToken blocks, so it runs on a new thread to keep the caller's thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    // An empty or null token is dropped and no bind event is sent.
                    if(!TextUtils.isEmpty(token)) {
                        onTokenReceived(context, token);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread; for example, token "t1" is reported as device id "t1_1".
     */
    public void onTokenReceived(Context context, String token) {
        PushLog.debugTagged("HmsPush", String.format("token: %s", token));
        BoundApplicationInfo appInfo = new BoundApplicationInfo();
        appInfo.deviceId = token + "_1";
        PushEventDispatcher.dispatchBindSuccess(appInfo, context);
    }
}
