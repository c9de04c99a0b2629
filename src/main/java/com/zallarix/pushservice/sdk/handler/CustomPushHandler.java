/*
 * Fallback channel that starts the SDK's own push service: it is always supported and needs no
 * permissions, and dispatch sets the start flag in shared storage before sending the start intent.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;

class CustomPushHandler extends PushHandler {
    @Override
    public String getName() {
        return "custom";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    void dispatch(Context context, PushConfig config) {
        PushLog.infoTagged("customPush", "bindPushService, pkgName: " + context.getPackageName());

        // MODE_MULTI_PROCESS lets other processes reading this store see the flag.
        context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS)
                .edit()
                .putBoolean("KEY_EVENT_HANDLER_START_FLAG", true)
                .apply();

        Intent startIntent = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        // Limits the intent to this app's own package; the extra repeats that package name for the
        // receiving service.
        startIntent.setPackage(context.getPackageName());
        startIntent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());

        BroadcastUtil.startPushService(context, startIntent);
    }
}
