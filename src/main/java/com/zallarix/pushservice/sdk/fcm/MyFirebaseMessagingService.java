/*
 * Handles Firebase Cloud Messaging events for the SDK. New tokens are passed to
 * FireBaseUtils.updateToken. Each data message is routed by its isCustom field. Custom messages
 * hand their content string to the registered message callback. All others are turned into a
 * PushMessage carrying a title and body, and are sent as an intent to the SDK's response service.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    // 通知内容
    public static String CONTENT_KEY = "content";

    // 自定义内容，true 不特殊处理，false local notification
    public static String IS_CUSTOM_KEY = "isCustom";

    /**
     * TITLE_KEY and BODY_KEY name the data-payload fields that are read when a non-custom message
     * is turned into a notification.
     */
    public static String TITLE_KEY = "title";

    public static String BODY_KEY = "body";

    /**
     * Read-only view over a message's data map that pulls out the title and body; a missing key
     * gives null.
     */
    class NoficationMsgWrapper{

        private final Map<String, String> notification;

        public NoficationMsgWrapper(Map<String, String> notification){
            this.notification = notification;
        }

        public String getBody() {
            return this.notification.get(BODY_KEY);
        }

        public String getTitle() {
            return this.notification.get(TITLE_KEY);
        }

    }

    private final boolean CAN_PRINT_SENSITIVE = false;

    private void sendRegistrationToServer(String token) {
        FireBaseUtils.updateToken(token);
    }

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        FireBaseUtils.log("刷新Token Refreshed token: " + token);

        sendRegistrationToServer(token);

    }

    /**
     * Wraps the PushMessage in an intent with the SDK's receive-push action, restricts it to the
     * message's own package, and hands it to BroadcastUtil.startResponseService with the
     * application context.
     */
    private void sendNotification(PushMessage pushMessage){

        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");

        intent.setPackage(pushMessage.packageName);
        intent.setFlags(0x00000020);
        intent.putExtra("APP_PUSH_MESSAGE", pushMessage);

        BroadcastUtil.startResponseService(this.getApplicationContext(), intent);
        PushLog.debug("Send broadcast " + pushMessage.style + ", " + pushMessage.packageName);
    }

    /**
     * Every message built here gets this app's package name and style 1, with the title and body
     * copied as they are, possibly null.
     */
    private PushMessage genCommonPushMsg(NoficationMsgWrapper msgWrapper){
        PushMessage pushMessage = new PushMessage();

        pushMessage.packageName = getPackageName();
        pushMessage.style = 1;
        pushMessage.commonContentMessage = new CommonContentMessage();

        pushMessage.commonContentMessage.notificationTitle = msgWrapper.getTitle();
        pushMessage.commonContentMessage.notificationText = msgWrapper.getBody();
        return pushMessage;
    }

    private void sendNotification(NoficationMsgWrapper msgWrapper) {
        // The message is dropped only when both title and body are empty; either one alone is
        // enough, e.g. title "Sale" with no body still goes out.
        if(TextUtils.isEmpty(msgWrapper.getTitle())
                && TextUtils.isEmpty(msgWrapper.getBody())){
            FireBaseUtils.log("can not send empty title and body");
            return;
        }
        PushMessage pushMessage = genCommonPushMsg(msgWrapper);
        FireBaseUtils.log("收到推送 pushMessage: " + pushMessage.packageName + "\n" + pushMessage.toString()+ "\n" + msgWrapper.getTitle() + "\n" + msgWrapper.getBody());
        sendNotification(pushMessage);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        FireBaseUtils.log("收到推送 From: " + remoteMessage.getFrom());
        FireBaseUtils.log("收到推送 From: " + remoteMessage.toString());
        Map<String,String> notification = new HashMap<String, String>();
        if (remoteMessage.getData().size() > 0) {

            FireBaseUtils.log("收到推送 Message data payload size: " + remoteMessage.getData().size());
            // Boolean.parseBoolean yields true only for the text true in any letter case, so a
            // missing or malformed isCustom field falls through to the notification branch.
            boolean isCustom = Boolean.parseBoolean(remoteMessage.getData().get(IS_CUSTOM_KEY));
            FireBaseUtils.log("收到推送 isCustom: " + isCustom);

            // handle data message, support custom and local notification mode
            if (isCustom) {
                String content = remoteMessage.getData().get(CONTENT_KEY);
                FireBaseUtils.log("收到推送 content: " + content);
                // Empty or missing content is skipped here, so the callback never sees an empty
                // string.
                if (!TextUtils.isEmpty(content)) {
                    FireBaseUtils.receiveMsg(content);
                }
            } else {
                // The whole data map is wrapped, so the title and body are read straight from the
                // data payload fields.
                sendNotification(new NoficationMsgWrapper(remoteMessage.getData()));
            }
        }

        // notification message is only logged
        if (remoteMessage.getNotification() != null) {
            FireBaseUtils.log("收到通知 Message Notification title: "
                    + remoteMessage.getNotification().getTitle() + " body: "
                    + remoteMessage.getNotification().getBody());

            notification.put("title", remoteMessage.getNotification().getTitle());
            notification.put("body", remoteMessage.getNotification().getBody());

        }

        // Reached with neither a data nor a notification payload; only a log line results.
        if (remoteMessage.getData().size() <= 0 && remoteMessage.getNotification() == null) {
            FireBaseUtils.log("onMessageReceived empty msg ?!");
        }
    }

}
