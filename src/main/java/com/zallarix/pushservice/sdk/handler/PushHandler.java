/*
 * Base class for channel handlers: handle checks isSupported and either dispatches or passes the
 * config to the next handler in the chain. Once one handler dispatches, the chain stops there.
 */
package com.zallarix.pushservice.sdk.handler;

import android.app.Activity;
import android.content.Context;

import com.zallarix.pushservice.sdk.log.PushLog;

abstract class PushHandler {
    /**
     * Static, so shared by every handler in the process; once set, it stays set.
     */
    private static boolean activityHandled = false;

    abstract boolean isSupported();
    abstract void dispatch(Context context, PushConfig config);
    abstract String[] getPermissions();
    public abstract String getName();

    void handle(PushChain chain, PushConfig config) {
        if (isSupported()) {
            handleInside(config);
        } else {
            chain.proceed(config);
        }
    }

    private void handleInside(PushConfig config) {
        PushLog.infoTagged("PushChain", "{" + getName() + "} handle push inside.");
        String[] permissions = this.getPermissions();

        Context ctx = config.getContext();
        // Handlers that declare no permissions dispatch at once.
        if (permissions == null || permissions.length == 0) {
            dispatch(ctx, config);
            return;
        }

        if (activityHandled) {
            dispatch(ctx, config);
            return;
        }

        // A non-Activity context dispatches without setting the flag.
        if (!(ctx instanceof Activity)) {
            dispatch(ctx, config);
            return;
        }

        // only the first handler needing permissions marks the activity as handled
        activityHandled = true;
        dispatch(ctx, config);
    }
}
