package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

/**
 * This is the entry point of all push messages.
 * <p>
 * The implementation is instantiated by its stored class name, so never rename or obfuscate it in production.
 */
public abstract class PushEventHandler {

    /**
     * Invoked when users click notification from notification tray.
     * <p> This is for process common messages only
     * <p>
     * @param extras Additional extras data set from upper layer.
     * 
     */
    public void onClickCommonMessageEvent(Bundle extras, PushMessage pushMessage,Context context) {
        // A null message starts no activity at all, not even the launcher.
        if (pushMessage == null) {
            return;
        }
        boolean handled = false;
        
        try {
            // An explicit activity class name wins over url. The launcher activity opens only when
            // both are empty. A null commonContentMessage is caught and only logged.
            if (!TextUtils.isEmpty(pushMessage.commonContentMessage.intent)) {
                PushLog.info("onClick:" + pushMessage.commonContentMessage.intent);
                // An unknown class name throws here and is caught below, so it does not fall back
                // to url or launcher.
                Intent i = new Intent(context, Class.forName(pushMessage.commonContentMessage.intent));
                i.putExtras(extras);
                // NEW_TASK is required because the context is a receiver context, not an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(i);
                handled = true;
            } else if (!TextUtils.isEmpty(pushMessage.commonContentMessage.url)) {
                PushLog.info("onClick:" + pushMessage.commonContentMessage.url);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse(pushMessage.commonContentMessage.url);
                intent.setData(uri);
                context.startActivity(intent);
                handled = true;
            } 
            if (!handled) {
                PushLog.info("onClick: start default");
                PackageManager pm = context.getPackageManager();
                // This is null when the app has no launcher activity. The resulting exception is
                // caught and only logged.
                Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
                launchIntent.putExtras(extras);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(launchIntent);
            }            
        } catch (Exception e) {
            PushLog.warn("No activity definition found for " + pushMessage.commonContentMessage.intent + ", will not start activity.");
        }
    }


    /**
     * Default params are the app icon, the SDK channel and a time-based id. Override to change
     * them.
     */
    public NotificationParams onReceiveCommonMessageEvent(PushMessage pushMessage, Context context) {
        return new NotificationParams();
    }
    /**
     * Invoked when bind process is completed.
     * 
     * @param deviceInfo
     *            Detail device info.
     */
    public abstract void onBindSuccessEvent(BoundApplicationInfo deviceInfo, Context context);

    /**
     * 
     * Invoked when a message was received.
     * @param pushMessage
     *            Detail message data. Please see #PushMessage for detail format.
     */
    public abstract void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context);

}
