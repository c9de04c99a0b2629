/*
 * Registers with Heytap push using an app key and secret, with callbacks going to a
 * HeytapCallbackReceiver.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.channel.HeytapCallbackReceiver;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.heytap.msp.push.HeytapPushManager;

public class OppoPushHandler extends PushHandler {
    private Context context = null;
    private String appKey = null;
    private String appSecret = null;

    OppoPushHandler(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    String[] getPermissions() {
        return null;
    }


    @Override
    void dispatch(Context context, PushConfig config) {
        // Relies on HeytapPushManager.init having run in isSupported, which PushHandler.handle
        // always calls before dispatch.
        HeytapPushManager.register(context, appKey, appSecret, new HeytapCallbackReceiver(context));
    }

    @Override
    boolean isSupported() {
        // A null context fails early, before init is reached.
        if (context == null) {
            PushLog.warnTagged("OppoPush", "context should not be null");
            return false;
        }
        // init runs before the credential check, so it happens even when the key or secret is
        // empty. Its log switch follows PushLog.logcatEnabled, which PushRegistry.saveConfig sets
        // before the chain runs.
        HeytapPushManager.init(context, PushLog.logcatEnabled);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            PushLog.warnTagged("OppoPush", "invalid appKey or appSecret");
            return false;
        }

        // Any exception from the support check counts as unsupported.
        try {
            if (HeytapPushManager.isSupportPush()) {
                return true;
            }
            PushLog.warnTagged("OppoPush", "opush is not supported");
            return false;
        } catch (Exception ex) {
            PushLog.warnTagged("OppoPush", "error while checking isSupportPush, error: " + ex.getMessage());
            return false;
        }
    }
}
