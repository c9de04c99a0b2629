/*
 * Receives refreshed Huawei push tokens and reports each one as a successful binding. When HMS
 * delivers a new token, onNewToken runs the base handling first. Then refreshedToken logs the
 * token, wraps it in a fresh BoundApplicationInfo and hands it, with this service, to
 * PushEventDispatcher.
 */
package com.zallarix.pushservice.sdk.channel;

import com.zallarix.pushservice.sdk.PushEventDispatcher;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.hms.push.HmsMessageService;

/**
 * 通过HmsMessageService 获取华为token
 */

public class ZallarixHmsMessageService extends HmsMessageService {

    private final static String TAG = "HmsMessageService";


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        refreshedToken(token);

    }




    public void refreshedToken(String token) {
        PushLog.debugTagged(TAG, "token: " + token);
        BoundApplicationInfo info = new BoundApplicationInfo();

        // deviceId 为 token 加上 "_1" 后缀
        info.deviceId = token+"_"+1;
        PushEventDispatcher.dispatchBindSuccess(info, this);

    }


}
