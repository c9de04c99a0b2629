/*
 * Static hub between Firebase Cloud Messaging and the host app. register checks the platform,
 * stores a token callback and forwards any token Firebase already holds. Later tokens and message
 * contents arrive through updateToken and receiveMsg, which post them to the callbacks on the main
 * thread. Both callbacks sit in static fields shared by the whole process, so the last
 * registration wins.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class FireBaseUtils {

    private static final boolean FLAG_MAIN_PROCESS_LIMIT = false;
    private static final boolean FLAG_CKECK_STATUS = false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static IFCMTokenCallback sTokenCallback;
    private static IFCMMsgCallback sMsgCallback;

    public static void log(String log) {
        PushLog.debugTagged("FireBasePush",log);
    }

    /**
     * Returns true only when Google Play services reports SUCCESS; any other result code yields
     * false.
     */
    private static boolean checkPlayServices(Activity context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }


    public static boolean register(Activity activity, IFCMTokenCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }
        if (callback == null) {
            return false;
        }
        if (!checkPlayServices(activity)) {
            log("no support google play ");
            return false;
        }
        // The callback is stored before the token lookup because updateToken drops tokens while no
        // callback is set, so the cached token can be delivered.
        sTokenCallback = callback;
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            updateToken(token);
        }
        return true;
    }

    public static void setMsgCallback(IFCMMsgCallback callback){
        sMsgCallback = callback;
    }

    public static void updateToken(final String token){
        // Null or empty tokens, and calls made before register, are dropped silently.
        if (sTokenCallback == null || TextUtils.isEmpty(token)) {
            return;
        }
        log("update token " + token);
        // Posting to the main looper makes the callback run on the UI thread even when this is
        // called from a background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sTokenCallback.updateToken(token);
            }
        });
    }

    public static void receiveMsg(final String msg){
        if (sMsgCallback == null || TextUtils.isEmpty(msg))  {
            return;
        }
        log("receiveMsg msg " + msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sMsgCallback.receiveMsg(msg);
            }
        });
    }



    /**
     * Clears only the token callback; the message callback set through setMsgCallback stays in
     * place.
     */
    public static void unregister() {
        sTokenCallback = null;
    }

    public static void subscribeToTopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }


}
