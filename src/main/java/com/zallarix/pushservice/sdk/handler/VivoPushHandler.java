/*
 * Turns on Vivo push through PushClient after isSupported confirms a context and passes
 * PushClient's own support check.
 */
package com.zallarix.pushservice.sdk.handler;

import android.content.Context;

import com.zallarix.pushservice.sdk.channel.VivoActionListener;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushHandler extends PushHandler {
    /**
     * Used by isSupported; dispatch uses the context passed to it.
     */
    private Context context = null;
    public VivoPushHandler(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return "vivo";
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void dispatch(Context context, PushConfig config) {
        // A failed initialize is printed, and turnOnPush below still runs.
        try {
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        // Results go to a VivoActionListener built with the same context.
        PushClient.getInstance(context).turnOnPush(new VivoActionListener(context));
    }

    @Override
    boolean isSupported() {
        if (context == null) {
            PushLog.warnTagged("VivoPush", "vivo push context should not be null");
            return false;
        }

        // Any exception during the support check counts as unsupported.
        try {
            if (PushClient.getInstance(context).isSupport()) {
                return true;
            }

            PushLog.warnTagged("VivoPush", "vivo push is not support");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.warnTagged("VivoPush", "vivo push check is support catch exception " + e.getMessage());
            return false;
        }
    }
}
