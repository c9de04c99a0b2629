/*
 * Registers with Meizu push using an app id and key. It is supported only when both are non-empty
 * and the Meizu brand check on the stored context passes.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

class MeizuPushHandler extends PushHandler {
    private Context context = null;

    private String appId = null;
    private String appKey = null;

    MeizuPushHandler(String appId, String appKey, Context context) {
        this.appId = appId;
        this.appKey = appKey;
        this.context = context;
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    /**
     * An exception from the brand check counts as not Meizu.
     */
    private boolean isMeizuRom() {
        try {
            return MzSystemUtils.isBrandMeizu(context);
        } catch (Exception ex) {
            PushLog.warnTagged("MeizuPush", "error while checking supported, " + ex.getMessage());
            return false;
        }
    }

    @Override
    boolean isSupported() {
        // Credentials are checked first, so an empty id or key skips the brand check entirely.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            PushLog.warnTagged("MeizuPush", "invalid appId or key.");
            return false;
        } else if (isMeizuRom()) {
            return true;
        } else {
            PushLog.infoTagged("MeizuPush", "rom not supported.");
            return false;
        }
    }

    @Override
    void dispatch(Context context, PushConfig config) {
        // Uses the stored credentials; the context field serves only the brand check.
        PushManager.register(context, appId, appKey);
    }
}
