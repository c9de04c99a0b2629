/*
 * Acts on a received push message by its style. Style 1 is a common message shown as a system
 * notification, style 2 is a custom message passed straight to the app's handler, and any other
 * style is ignored. For a common message the handler is asked for NotificationParams first, but
 * the notification is built only when the stored mix flag is true. Tapping it sends an explicit
 * broadcast carrying the message back to ApplicationSideReceiver.
 */
package com.zallarix.pushservice.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows notifications for common push messages and dispatches custom ones.
 */
class PushNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("APP_PUSH_MESSAGE");
        if (pushMessage == null) {
            PushLog.error("null push message.");
            return;
        }
        switch (pushMessage.style) {

            case 1:
                PushLog.debug("PushMessageReceiver(onReceive): PUSH_STYLE_COMMON");
                // The handler is called even when mix is off, so it sees every common message; the
                // returned params are used only when a notification is posted.
                NotificationParams notificationParams = PushEventDispatcher.dispatchReceiveCommon(pushMessage, context);
                SharedPreferences sharedPreferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", 4);
                if (sharedPreferences.getBoolean("KEY_EVENT_HANDLER_MIX", false)) {
                    PushLog.debug("PushMessageReceiver: isMix");
                    // Notification.Builder needs API 11, so older devices get no notification.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        return;
                    Notification.Builder builder = new Notification.Builder(context);
                    int smallIcon = notificationParams.smallIcon;
                    // -1 means the handler chose no icon, so the application's own icon is used;
                    // if the package lookup fails, the icon falls back to 0.
                    if (smallIcon == -1) {
                        try {
                            smallIcon = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
                        } catch (PackageManager.NameNotFoundException e) {
                            smallIcon = 0;
                            PushLog.error("Cannot find the package, may be unistalling itself.");
                        }
                    }
                    builder.setSmallIcon(smallIcon);
                    builder.setContentTitle(pushMessage.commonContentMessage.notificationTitle);
                    builder.setContentText(pushMessage.commonContentMessage.notificationText);
                    builder.setTicker(pushMessage.commonContentMessage.notificationText);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist from API 26. A channel from the handler is registered and
                    // used; otherwise a shared channel named after the package is used. Creating
                    // an existing channel is allowed, so this runs on every message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            if (notificationParams.channel != null) {
                                builder.setChannelId(notificationParams.channel.getId());
                                notificationManager.createNotificationChannel(notificationParams.channel);
                            } else {
                                String id = "push_sdk_channel";
                                builder.setChannelId(id);
                                String name = context.getPackageName();
                                notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));

                            }
                        } catch (Exception e) {
                            PushLog.error("fail to create channel: " + e.getMessage());
                        }
                    }

                    // Non-silent messages get the default notification sound and, from API 16,
                    // high priority.
                    if (!pushMessage.commonContentMessage.silent) {
                        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            builder.setPriority(Notification.PRIORITY_HIGH);
                        }
                    }

                    Intent i = new Intent();
                    // intentExtras is a JSON object string whose top-level fields become extras of
                    // the tap intent. A malformed string drops all of them, but the notification
                    // is still posted.
                    if (pushMessage.commonContentMessage.intentExtras != null) {
                        try {
                            JSONObject json = new JSONObject(pushMessage.commonContentMessage.intentExtras);

                            Iterator<String> iter = json.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                Object value = json.get(key);
                                // Serializable values such as strings and numbers are copied as
                                // they are. Nested objects and arrays become their JSON text, so
                                // {"a":1} arrives as a string. Anything else is skipped with a
                                // warning.
                                if (value instanceof Serializable) {
                                    i.putExtra(key, (Serializable) value);
                                } else if (value instanceof JSONObject || value instanceof JSONArray) {
                                    i.putExtra(key, value.toString());
                                    PushLog.warn("IntentExtras does not support nested object, will generate json string for field:" + key);
                                } else {
                                    PushLog.warn("IntentExtras does not support nested object, will skip field:" + key);
                                }
                            }
                        } catch (JSONException e) {
                            PushLog.warn("Malformed JSON data from Push Message Extras, Will skip these data");
                        }
                    }
                    // The message is added after the JSON fields, so a field with this key cannot
                    // replace it.
                    i.putExtra("APP_PUSH_MESSAGE", pushMessage);
                    i.setAction("com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK");
                    i.setPackage(context.getPackageName());
                    // The explicit component sends the tap to ApplicationSideReceiver, whose
                    // action switch passes it to PushClickReceiver.
                    i.setComponent(new ComponentName(context.getPackageName(), ApplicationSideReceiver.class.getName()));
                    i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                    PendingIntent pi;
                    // A request code taken from the clock keeps each notification's PendingIntent
                    // separate. Intents that differ only in extras would otherwise match an
                    // existing PendingIntent and reuse its extras. The long is truncated to an
                    // int, so the code can be negative.
                    int requestCode = (int) System.currentTimeMillis();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pi = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        pi = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_ONE_SHOT);
                    }

                    PushLog.info("PushMessageReceiver set PendingIntent");

                    builder.setContentIntent(pi);
                    // Auto-cancel removes the notification when it is tapped; notify replaces any
                    // earlier notification with the same id.
                    builder.setAutoCancel(true);
                    notificationManager.notify(notificationParams.notificationId, builder.getNotification());
                }
                break;
            case 2:
                PushLog.debug("PushMessageReceiver(onReceive): PUSH_STYLE_CUSTOM");
                PushEventDispatcher.dispatchCustomMessage(pushMessage, context);
                break;
        }

    }

}
