/*
 * Registers with Firebase and feeds the results into PushEventDispatcher: a new token becomes a
 * bind-success event, and each incoming message becomes a custom message.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zallarix.pushservice.sdk.PushEventDispatcher;
import com.zallarix.pushservice.sdk.fcm.FireBaseUtils;
import com.zallarix.pushservice.sdk.fcm.IFCMMsgCallback;
import com.zallarix.pushservice.sdk.fcm.IFCMTokenCallback;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public class FcmPushHandler extends PushHandler {
    @Override
    public String getName() {
        return "fcm";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        // Supported on API 14 (Ice Cream Sandwich) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    void dispatch(final Context ctx, PushConfig config) {
        PushLog.debug("use FCM push");

        // The application context is held for the callbacks, which can run after dispatch returns.
        final Context appContext = ctx.getApplicationContext();
        // Precondition: ctx must be an Activity, or the cast throws ClassCastException.
        FireBaseUtils.register((Activity)ctx, new IFCMTokenCallback() {
            @Override
            public void updateToken(String token) {
                BoundApplicationInfo appInfo = new BoundApplicationInfo();
                // Example: token "abc" becomes device id "abc_5"; the HMS handler appends "_1"
                // instead.
                appInfo.deviceId = token + "_5";
                PushEventDispatcher.dispatchBindSuccess(appInfo, appContext);
            }
        });
        FireBaseUtils.setMsgCallback(new IFCMMsgCallback() {
            @Override
            public void receiveMsg(String msg) {
                PushMessage pushMsg = new PushMessage();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                pushMsg.payload = msg.getBytes();
                PushEventDispatcher.dispatchCustomMessage(pushMsg, appContext);
            }
        });
    }
}
