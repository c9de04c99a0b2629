/*
 * Routes intents for the push SDK. It can start the local RequestService, start ResponseService in
 * the intent's target package, or send a broadcast. Both start methods copy the source intent's
 * extras and keep its action in the BROADCAST_ACTION extra, because the new intent targets a
 * component rather than an action. startResponseService falls back to broadcasting the source
 * intent when the service is absent, not exported, or cannot be started because of an
 * IllegalStateException.
 */
package com.zallarix.pushservice.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.global.RequestService;
import com.zallarix.pushservice.sdk.log.PushLog;

public class BroadcastUtil {

    //发送广播到项目应用
    public static void sendBroadcast(Context context, Intent oIntent) {
        // Failures are logged and swallowed, so callers get no signal.
        try {
            context.sendBroadcast(oIntent);
        } catch (Exception e) {
            PushLog.error("BroadcastUtil, fail to send broadcast, e: " + e.getMessage());
        }
    }

    public static void startPushService(Context pContext, Intent pIntent) {
        Intent requestService = new Intent();
        requestService.setClass(pContext, RequestService.class);
        requestService.setPackage(pContext.getPackageName());
        requestService.putExtras(pIntent);
        requestService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // 携带原有Intent的action
        requestService.putExtra("BROADCAST_ACTION", pIntent.getAction());
        try {
            pContext.startService(requestService);
        } catch (Exception e) {
            PushLog.errorTagged("Cannot start push service.", e.getMessage());
        }
    }

    public static void startResponseService(Context context, Intent pIntent) {
        Intent intent = new Intent();
        // pIntent must carry a package; that package names the app whose ResponseService is
        // started.
        intent.setComponent(new ComponentName(pIntent.getPackage(), ResponseService.class.getName()));
        intent.putExtras(pIntent);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("BROADCAST_ACTION", pIntent.getAction());

        // Falls back to a broadcast when the service is missing or not exported.
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0: only the exported bit of the returned info is used.
            ServiceInfo si = pm.getServiceInfo(intent.getComponent(), 0);
            if (si.exported) {
                PushLog.info("startService");
                context.startService(intent);
            } else {
                PushLog.error("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
                // Thrown on purpose so the not-exported case shares the broadcast fallback below.
                throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            PushLog.error("NameNotFoundException:" + e.getMessage());
            // The fallback sends the original pIntent, not the rebuilt component intent, so its
            // own action and package apply. Other exceptions from startService reach the caller.
            sendBroadcast(context, pIntent);
        } catch (IllegalStateException e) {
            // Reached when startService refuses the start, for example when background service
            // starts are restricted.
            PushLog.error("IllegalStateException:" + e.getMessage());
            sendBroadcast(context, pIntent);
        }
    }


}
