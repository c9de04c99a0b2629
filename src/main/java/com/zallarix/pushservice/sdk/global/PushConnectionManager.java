/*
 * Keeps a push connection to an MQTT broker for the push service and turns arriving messages into
 * intents for the target apps. InfoLoadThread loads registration data, copies the device id and
 * key into shared fields, and starts MqttConnectThread. That thread asks lookup servers over HTTP
 * for the broker address, builds a paho async client, connects, and on success subscribes to the
 * personal and group topics. Arriving messages are decrypted with AES and sent on by intent. Every
 * failure ends in connectionLost, which arms a wake-up alarm that broadcasts the retry action; the
 * worker threads and paho's callbacks share mqttClient, connectToken, clientId and encryptionKey.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.zallarix.androiddns.ZallarixDNSClient;
import com.zallarix.androiddns.ZallarixDNSOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.zallarix.pushservice.sdk.RotatingStringList;
import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;
import com.zallarix.pushservice.sdk.util.DeviceNameUtil;
import com.zallarix.pushservice.sdk.util.MessageDeserializer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each client created here gets this object as its paho callback, so lost connections and arriving
 * messages land in this class.
 */
public class PushConnectionManager implements MqttCallback {

    private ZallarixPushService service;

    /**
     * Created by MqttConnectThread when null, and replaced there when a connect starts while the
     * old client is connected or still connecting; closeClient closes it but keeps the reference.
     */
    private MqttAsyncClient mqttClient;
    private MqttConnectOptions connectOptions;
    private RotatingStringList serverList;
    /**
     * The same PendingIntent is used both to set and to cancel the alarm, so a cancel removes
     * exactly the pending retry.
     */
    private PendingIntent retryIntent = null;

    private String clientId;
    /**
     * Base64 AES key for personal messages; group messages use their group's key instead.
     */
    private String encryptionKey;

    /**
     * Token of the latest connect call, read by isConnecting; null until the first connect.
     */
    private IMqttToken connectToken;

    private InfoLoadThread loadThread = null;
    private MqttConnectThread connectThread = null;

    private ZallarixDNSClient dnsClient = null;

    public PushConnectionManager(ZallarixPushService service) {
        this.service = service;
        connectOptions = new MqttConnectOptions();
        connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        connectOptions.setConnectionTimeout(PushConfig.connectTimeout);
        connectOptions.setKeepAliveInterval(PushConfig.keepAliveInterval);
        connectOptions.setCleanSession(PushConfig.cleanSession);
        // The user name packs a leading 0, the device name and the SDK level, for example
        // "0|<device name>|33" on SDK 33.
        connectOptions.setUserName("0|" + DeviceNameUtil.getDeviceName()
                + "|" + Build.VERSION.SDK_INT);
        connectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        PushLog.info("PushConnectionManager " + connectOptions.getUserName());
        Intent retryIntent = new Intent();
        retryIntent.setAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        retryIntent.setPackage(service.getPackageName());

        // From API 23 the intent is made immutable; on older levels FLAG_UPDATE_CURRENT is used
        // with the same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.retryIntent = PendingIntent.getBroadcast(service, 1911,
                    retryIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            this.retryIntent = PendingIntent.getBroadcast(service, 1911,
                    retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        dnsClient = new ZallarixDNSClient(new ZallarixDNSOptions(), service);

        /**
         * 用于查询mqtt服务器地址的服务器列表.
         */
        serverList = new RotatingStringList(0);
        // In test mode only the test push server is queried; otherwise the two lookup servers are
        // tried in list order.
        if (PushConfig.useTestServer) {
            serverList.setValues(new String[]{PushConfig.testPushServerUrl});
        } else {
            serverList.setValues(new String[]{PushConfig.testApsServerUrl, PushConfig.testAps4ServerUrl});
        }
    }

    /**
     * 连接中断的回调, 设置重试的闹钟
     */
    @Override
    public void connectionLost(Throwable throwable) {
        throwable.printStackTrace();
        PushLog.error("Connection Lost " + throwable.getMessage());
        // Any pending retry is cancelled first, so only one alarm is armed. The delay is in
        // seconds, for example 30 gives now plus 30000 ms. This method is also called directly
        // with non-MQTT exceptions from the load thread, the connect thread and the subscribe
        // step.
        AlarmManager alarm = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(retryIntent);
        int delay = PushConfig.nextRetryDelay();
        long retryTime = System.currentTimeMillis() + delay * 1000;
        PushLog.info("Connection Lost, will retry in " + delay + " seconds.");

        PushLog.info("PushConnectionManager set PendingIntent");
        alarm.set(AlarmManager.RTC_WAKEUP, retryTime, retryIntent);
    }

    /**
     * MQTT 连接接收到消息
     *
     * @param topic       topic
     * @param mqttMessage msg
     * @throws Exception
     */
    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        // A payload that fails to deserialize into a PushMessage is logged and dropped. Type 1
        // messages are decrypted and forwarded; type 2 with action 3 forces a sync. Other types do
        // nothing.
        byte[] payload = mqttMessage.getPayload();
        PushLog.debug("payload: " + Arrays.toString(payload));
        PushMessage message = MessageDeserializer.deserialize(payload, PushMessage.class);
        if (message == null) {
            PushLog.error("PushConnectionManager messageArrived parse msg ERROR");
            return;
        }
        PushLog.debug("Push Message received. PID:" + android.os.Process.myPid() + ", isGroup:" +
                message.isGroup + ", targetId:" + message.targetId + ", type:" + message.type +
                ", package:" + message.packageName + ",payload:" + Arrays.toString(message.payload));

        if (message.type == 1) {
            //1: 消息推送
            String currentKey = null;
            Cipher decipher;
            // A group message uses the key of the group with its targetId in pushManager.groups; a
            // personal message uses encryptionKey. When the group is not known yet the key stays
            // null, and the message is only logged and dropped, not kept for later.
            if (message.isGroup) {
                if (service.pushManager.groups.containsKey(message.targetId)) {
                    currentKey = service.pushManager.groups.get(message.targetId).encryptionKey;
                }
            } else {
                currentKey = encryptionKey;
            }
            if (currentKey == null) {
                PushLog.warn("A new message received but the corresponding key to descrpyt is not found, " +
                        "this is probably due to a delayed sync of group subscription. GroupId: " + message.targetId);
            } else {
                // The key and the IV are both Base64-decoded before use. A wrong key, IV or
                // padding makes init or doFinal throw, and the exception leaves messageArrived.
                decipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                decipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(currentKey, Base64.DEFAULT),
                        "AES"), new IvParameterSpec(Base64.decode(message.iv, Base64.DEFAULT)));
                message.payload = decipher.doFinal(message.payload);
                PushLog.debug("PushMessage Payload: " + Arrays.toString(message.payload));

                // Only style 1 payloads are parsed into a CommonContentMessage; other styles are
                // forwarded with just the decrypted bytes.
                if (message.style == 1) {
                    message.commonContentMessage = MessageDeserializer.deserialize(message.payload,
                            CommonContentMessage.class);
                }
                PushLog.debug("PushMessage CommonContentMessage isNull: " + (message.commonContentMessage == null));

                // The intent is aimed at the message's package, and FLAG_INCLUDE_STOPPED_PACKAGES
                // lets it reach an app in the stopped state.
                Intent intent = new Intent();
                intent.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
                intent.setPackage(message.packageName);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.putExtra("APP_PUSH_MESSAGE", message);
                BroadcastUtil.startResponseService(service, intent);
                PushLog.debug("Send broadcast " + message.style + ", " + message.packageName);
            }
        } else if (message.type == 2) {
            /**
             *   2: DeviceAction 消息
             *   3 -> Sync GroupInfo.
             */
            if (message.action == 3) {
                PushLog.debug("SYNC action received. Will disconnect and load data from internet.");
                // Whether reconnect then reloads data or only reconnects depends on the ready flag
                // after forceSync.
                service.pushManager.forceSync();
                this.reconnect();
            }
        }

    }

    public void closeClient() {
        try {
            // Acts only when a client exists and is connected or has a connect pending; it
            // disconnects with a one-millisecond timeout, then closes the client.
            if (mqttClient != null && (mqttClient.isConnected() || isConnecting())) {
                mqttClient.disconnectForcibly(1);
                mqttClient.close();
                PushLog.info("Forcing Client to close.");
            }
        } catch (MqttException e) {
            PushLog.warn("Cannot force client to close onDestroy()");
        }
    }

    public void syncGroupInfo() {
        PushLog.info("Reloading GroupInfo to sync with server.");
        // Clearing the sync flag before reconnect makes the next load fetch group data again.
        this.service.pushManager.clearSyncFlag();
        this.reconnect();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    public void reconnect() {
        // There are three cases. If registration is not ready and no load thread is running, the
        // load thread starts and connects on success. If it is ready, no connect thread is
        // running, and the client is absent or idle, a connect thread starts. Otherwise nothing
        // happens. loadThread is dereferenced in the first test, so startLoadThread must have run
        // first.
        if (!service.pushManager.ready && !loadThread.isAlive()) {
            loadThread = new InfoLoadThread();
            loadThread.start();
        } else if (service.pushManager.ready && (connectThread == null || !connectThread.isAlive()) && (mqttClient == null ||
                (!mqttClient.isConnected() && !isConnecting()))) {
            connectThread = new MqttConnectThread();
            connectThread.start();
        } else {
            PushLog.info("Will not retry connection as connection is either established or undergo.");
        }
    }

    /** Whether a connect is under way: paho's client tells only whether it is connected. */
    private boolean isConnecting() {
        // A token counts as complete after either success or failure, so a failed connect no
        // longer blocks reconnect.
        return connectToken != null && !connectToken.isComplete();
    }

    public void startLoadThread() {
        loadThread = new InfoLoadThread();
        loadThread.start();
    }


    /**
     * 加载服务器的基本信息, and then connect the client
     */
    class InfoLoadThread extends Thread {
        @Override
        public void run() {
            // If loadRegistration returns without setting ready, the thread just ends and arms no
            // retry; only an exception arms one, through connectionLost.
            if (!service.pushManager.ready) {
                try {
                    service.pushManager.loadRegistration();
                    if (service.pushManager.ready) {
                        // These fields are filled only here, and MqttConnectThread builds its
                        // lookup URL and topic names from them.
                        clientId = service.pushManager.deviceId;
                        encryptionKey = service.pushManager.encryptionKey;
                        connectThread = new MqttConnectThread();
                        connectThread.start();
                    }
                } catch (Exception exception) {
                    PushLog.debug("Cannot retrieve basic information from network. Push service will not " +
                            "start working until network is available and relevant meta data are downloaded.");
                    connectionLost(exception);
                }
            }
        }
    }

    /**
     * 连接mqtt服务器线程
     */
    class MqttConnectThread extends Thread {
        @Override
        public void run() {
            try {
                OkHttpClient client = HttpClientFactory.create();
                String body = null;
                // There are at most serverList.size() attempts. The lookup URL is the current
                // server plus dnsPath plus clientId. An unsuccessful response hits continue, which
                // uses up an attempt without advancing. With two servers and a first server
                // answering 500 twice, both attempts go to the first server and body stays null.
                for (int i = 0; i < serverList.size(); i++) {
                    String url = serverList.current() + PushConfig.dnsPath + clientId;
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    Request httpRequest = builder.build();
                    PushLog.info("query mqtt server from : " + serverList.current());
                    try {
                        Response response = client.newCall(httpRequest).execute();
                        // 请求不成功时不切换服务器, 直接重试
                        if (response == null || !response.isSuccessful()) {
                            continue;
                        }
                        body = response.body().string();
                    } catch (Exception exception) {
                        // continue attempt
                    }
                    // A non-empty body ends the search. An exception or an empty body moves on to
                    // the next server.
                    if (!TextUtils.isEmpty(body)) {
                        break;
                    }
                    serverList.advance();
                }
                // reset runs whether or not any server answered.
                serverList.reset();

                // The body is stored even when it is null, which replaces any earlier override
                // before the broker URL is read.
                PushConfig.mqttUrlOverride = body;
                String mqttServerUrl = PushConfig.getMqttServerUrl();

                if (mqttClient == null) {
                    PushLog.error(mqttServerUrl + " " + "mMqttClientId:" + clientId);
                    PushLog.info("server url " + mqttServerUrl);
                    // The broker URL goes through the DNS client before use, and AlarmPingSender
                    // handles keep-alive pings.
                    mqttClient = new MqttAsyncClient(dnsClient.resolveURLString(mqttServerUrl), clientId, null,
                            new AlarmPingSender(service));
                }

                // An existing idle client is reused with the URL it was built with; only a busy
                // client is disconnected, waiting disconnectTimeout seconds converted to ms, then
                // closed and rebuilt with the fresh URL.
                if (mqttClient.isConnected() || isConnecting()) {
                    PushLog.info("Actively disconnecting from MQTT server.");
                    mqttClient.disconnect(PushConfig.disconnectTimeout * 1000);
                    mqttClient.close();
                    mqttClient = new MqttAsyncClient(dnsClient.resolveURLString(mqttServerUrl), clientId, null,
                            new AlarmPingSender(service));
                }
                // The callback is set before connect so that a loss or a message right after
                // connecting reaches this class.
                mqttClient.setCallback(PushConnectionManager.this); //连接过程中去设置 callback 回调
                // connect returns at once; the stored token lets isConnecting and reconnect see
                // the attempt as pending.
                connectToken = mqttClient.connect(connectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        PushLog.info("MQTT Connection established.");
                        try {
                            // After a connect succeeds, the retry delay is reset and any alarm
                            // cancelled. Then the client subscribes with QoS 1 to
                            // personal_<clientId>, subscribes to groups with status 4, and
                            // unsubscribes from groups with status 5, before purgeQuitGroups runs.
                            PushConfig.resetRetryDelay();
                            AlarmManager alarm = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
                            alarm.cancel(retryIntent);
                            mqttClient.subscribe("personal_" + clientId, 1);
                            for (Map.Entry<String, GroupInfo> entry : service.pushManager.groups.entrySet()) {
                                if (entry.getValue().status == 4) {
                                    mqttClient.subscribe("group_" + entry.getValue().id, 1);
                                    PushLog.debug("Subscribed to group_" + entry.getValue().id);
                                } else if (entry.getValue().status == 5) {
                                    mqttClient.unsubscribe("group_" + entry.getValue().id);
                                    PushLog.debug("Unsubscribed to group_" + entry.getValue().id);
                                }
                            }
                            service.pushManager.purgeQuitGroups();
                        } catch (MqttException e) {
                            // A failed subscribe arms a retry through connectionLost, even though
                            // the connection itself stays open.
                            PushLog.debug("Failed on Subscription.");
                            e.printStackTrace();
                            connectionLost(e);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        // A failed connect takes the same retry path as a lost connection, with
                        // the next delay from PushConfig.
                        PushLog.debug("Failed on Connection." + exception.getMessage());
                        connectionLost(exception);
                    }

                    public void onNotExecuted(IMqttToken token) {

                    }
                });
            } catch (MqttException mqttException) {
                // MqttException and IOException are caught before the general Exception, and each
                // path ends in connectionLost, so any failure while looking up the broker,
                // creating the client or starting the connect arms a retry.
                PushLog.info("MQTT Network Error " + mqttException.getMessage());
                PushLog.error("MqttException:" + mqttException.getMessage());
                connectionLost(mqttException);
            } catch (IOException ioException) {
                PushLog.info("IOException " + ioException.getMessage());
                PushLog.error("IOException:" + ioException.getMessage());
                connectionLost(ioException);
            } catch (Exception exception) {
                PushLog.info("Exception " + exception.getMessage());
                PushLog.error("Exception:" + exception.getMessage());
                connectionLost(exception);
            }
        }
    }

}
