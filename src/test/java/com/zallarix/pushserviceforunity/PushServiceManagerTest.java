/*
 * Tests PushServiceManager.Init and the HMS and FCM channels that report a device token. setUp
 * resets the static HmsInstanceId.token and GoogleApiAvailability.status, so no vendor channel is
 * available unless a test turns one on. It also clears UnityPlayer.sentMessages and records each
 * IEventHandler call as "name [args]" in javaEvents. Init's flags pick the channels. The tests
 * check the stored preferences, which services get started, and the token-plus-suffix bind payload
 * sent to Unity.
 */
package com.zallarix.pushserviceforunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.hms.aaid.HmsInstanceId;
import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.channel.ZallarixHmsMessageService;
import com.zallarix.pushservice.sdk.fcm.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unity's Init and the vendor channels that report a device id: HMS and FCM (the app's own service: ZallarixPushServiceTest). */
@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {
    private final List<String> javaEvents = new ArrayList<>();
    private IEventHandler handler;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HmsInstanceId.token = null;
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        UnityPlayer.sentMessages.clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Every interface method is recorded whatever its name, so new callbacks need no change
        // here.
        handler = (IEventHandler) Proxy.newProxyInstance(IEventHandler.class.getClassLoader(), new Class<?>[]{IEventHandler.class},
                (proxy, method, args) -> javaEvents.add(method.getName() + " " + Arrays.toString(args)));
    }

    private void init(boolean fcm, boolean service, boolean hms) {
        // The vendor ids and keys stay fixed; only FCM, the own service and HMS vary.
        PushServiceManager.Init(handler, fcm, true, true, "xm-id", "xm-key", "mz-id", "mz-key", "op-key", "op-secret", service, true, hms);
    }

    /**
     * Waits up to 250 rounds of 20 ms for any message and returns the newest, so callers clear the
     * list before the action they check; with none, get(-1) throws.
     */
    private static String[] last() throws InterruptedException {
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void initStoresTheConfigAndEndsTheChainAtTheOwnPushService() {
        assertEquals("1.19.0", PushServiceManager.GetVersion());
        init(false, true, true);
        SharedPreferences prefs = app.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        // The stored handler class name is what the service later uses to reach Unity.
        assertEquals(UnityPushEventHandler.class.getName(), prefs.getString("KEY_EVENT_HANDLER_CLASS_NAME", null));
        assertTrue(prefs.getBoolean("KEY_EVENT_HANDLER_MIX", false));
        assertTrue(prefs.getBoolean("force_sync", false));
        // No vendor channel is supported here, so the last handler, the own service, is asked for.
        Intent request = shadowOf(app).getNextStartedService();
        // The request goes to RequestService carrying INVOKE_PUSH_SERVICE and the caller's
        // package.
        assertEquals("com.zallarix.pushservice.sdk.global.RequestService", request.getComponent().getClassName());
        assertEquals("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE", request.getStringExtra("BROADCAST_ACTION"));
        assertEquals(app.getPackageName(), request.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        // Only that one start is queued.
        assertNull(shadowOf(app).getNextStartedService());

        // With the own service off and no vendor channel, Init starts nothing.
        init(false, false, true);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void hmsChannelBindsWithItsTokenBeforeTheOtherChannels() throws Exception {
        // Installing a package named com.huawei.hwid makes HMS count as present.
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hmsCore);
        HmsInstanceId.token = "hms-token";
        init(false, true, true);
        // HMS binds with suffix _1, and the Java handler sees the bind as its first event.
        assertEquals("hms-token_1", last()[2]);
        assertEquals("OnBindSuccessEvent [hms-token_1]", javaEvents.get(0));
        // Nothing was started for the own service: the chain ends at the channel that bound.
        assertNull(shadowOf(app).getNextStartedService());

        // A new token from the HMS service reports a fresh bind.
        Robolectric.buildService(ZallarixHmsMessageService.class).create().get().onNewToken("hms-new");
        assertEquals("hms-new_1", last()[2]);
    }

    @Test
    public void fcmChannelReportsItsTokenAndMessages() throws Exception {
        // SUCCESS makes the FCM channel available.
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        init(true, true, false);
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onNewToken("fcm-token");
        // FCM binds with suffix _5.
        assertEquals("fcm-token_5", last()[2]);

        // isCustom "true" sends content to Unity unchanged as a custom message.
        Bundle custom = new Bundle();
        custom.putString("isCustom", "true");
        custom.putString("content", "{\"gift\":7}");
        UnityPlayer.sentMessages.clear();
        fcm.onMessageReceived(new RemoteMessage(custom));
        assertEquals("OnReceiveCustomMessageEvent", last()[1]);
        assertEquals("{\"gift\":7}", last()[2]);

        Bundle data = new Bundle();
        data.putString("title", "Event");
        data.putString("body", "Starts now");
        UnityPlayer.sentMessages.clear();
        fcm.onMessageReceived(new RemoteMessage(data));
        // A plain FCM message goes through a started ResponseService, which has to be run by hand
        // here.
        Intent response = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ResponseService.class, response).create().startCommand(0, 1);
        assertEquals("OnReceiveCommonMessageEvent", last()[1]);
        // The number field is 0 for this message.
        assertEquals("Event_+_Starts now_+_0_+_false", last()[2]);
    }
}
