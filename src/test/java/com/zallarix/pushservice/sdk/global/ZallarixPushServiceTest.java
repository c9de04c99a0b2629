/*
 * Runs the app's own push service end to end against a local PushServer, with name lookups sent to
 * a local DnsServer through the "zallarix.dns.server" system property. setUp points every
 * PushConfig server URL at the push server and calls Unity's PushServiceManager.Init. It then
 * waits until device "device-1" subscribes to its personal topic, so each test starts connected.
 * runUntil acts as the host: each round idles the main looper, starts any services the app asked
 * for through ServiceControllers kept in the services map, and sleeps so other threads can
 * progress. Tests act through the server (push, sync, disconnect), broadcasts and alarms. They
 * check UnityPlayer.sentMessages, the server's request log and Android shadows.
 */
package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.zallarix.pushservice.sdk.handler.PushConfig.PushConfigBuilder;
import com.zallarix.pushservice.sdk.log.KeyCipher;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;
import com.zallarix.pushserviceforunity.PushServiceManager;
import com.zallarix.pushserviceforunity.UnityPushEventHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servers.DnsServer;
import servers.PushServer;

/** The app's own push service against the push server replacement: Unity's Init, then the service's jobs. */
@RunWith(RobolectricTestRunner.class)
public class ZallarixPushServiceTest {
    private static final String PACKAGE = "com.telvelor.m3a5";
    /**
     * Keyed by class name, so each service is created once and later start requests reach the same
     * instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final PushServer server = new PushServer();
    private final DnsServer dns = new DnsServer();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String url = server.start();
        // Names go to the DNS replacement (which knows none); the push server is on an IP literal.
        System.setProperty("zallarix.dns.server", dns.start());
        // Test and live, plain and aps4 URLs all lead to the one server, so any mode the config
        // ends up in reaches it.
        PushConfig.apsServerUrl = PushConfig.aps4ServerUrl = PushConfig.testApsServerUrl = PushConfig.testAps4ServerUrl = url;
        // These are static, so values left by an earlier test in the same JVM are cleared along
        // with the retry delay.
        PushConfig.mqttUrlOverride = null;
        PushConfig.resetRetryDelay();
        // The message list is static; clearing it lets sent() see only this test's messages.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Same argument positions as PushServiceManagerTest's init: FCM and HMS are off and the
        // own service is on, so it is the only channel.
        PushServiceManager.Init(null, false, false, false, "", "", "", "", "", "", true, true, false);
        runUntil(() -> server.subscribed("device-1", "personal_device-1"));
    }

    @After
    public void tearDown() {
        // Services are destroyed before the servers stop so they do not outlive the test.
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        server.stop();
        dns.stop();
        // The property is JVM-wide, so it is cleared for the tests that follow.
        System.clearProperty("zallarix.dns.server");
    }

    /** Does the host's part until done holds (10 s at most): runs the main looper, starts the services asked for. */
    private void runUntil(BooleanSupplier done) throws Exception {
        // 500 rounds with a 20 ms sleep each give the 10 s limit, plus time spent idling the
        // looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // All queued start requests are drained each round, since one service may ask for
            // another.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // The class comes from the intent's component name, so any Service the app names
                // can be started without listing it here.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                if (!services.containsKey(type.getName())) {
                    // create() runs only for the first request; later ones reuse the controller,
                    // much as Android reuses a running service.
                    services.put(type.getName(), Robolectric.buildService(type, intent).create());
                }
                services.get(type.getName()).withIntent(intent).startCommand(0, 1);
            }
            Thread.sleep(20);
        }
        // The check after the loop turns a timeout into a "timed out" failure instead of a silent
        // pass.
        assertTrue("timed out", done.getAsBoolean());
    }

    private ZallarixPushService pushService() {
        return (ZallarixPushService) services.get(ZallarixPushService.class.getName()).get();
    }

    /**
     * Returns the payload (index 2) of the first message whose method (index 1) matches, or null;
     * because the first match wins, an earlier message of the same method hides later ones.
     */
    private static String sent(String method) {
        // Holding the list's lock keeps messages added by other threads from disturbing the loop.
        synchronized (UnityPlayer.sentMessages) {
            for (String[] message : UnityPlayer.sentMessages) {
                if (message[1].equals(method)) {
                    return message[2];
                }
            }
        }
        return null;
    }

    /**
     * Matches by path prefix, so query strings are ignored: "/dns" also counts "/dns?id=device-1".
     */
    private long count(String path) {
        return server.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    /**
     * Finds the scheduled alarm whose PendingIntent carries the given action; alarms without an
     * operation are skipped.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void registersAndBindsWithTheDeviceIdInMixMode() {
        // The bind payload is the device id plus suffix 0; in PushServiceManagerTest HMS binds
        // with _1 and FCM with _5.
        assertEquals("device-1_0", sent("OnBindSuccessEvent"));
        // Registration comes first, then the lookup for the device's own id.
        assertTrue(server.requests().get(0).startsWith("/api/register?deviceName="));
        assertEquals("/dns?id=device-1", server.requests().get(1));
    }

    @Test
    public void commonMessageReachesUnityAndItsNotificationOpensItsUrl() throws Exception {
        // Style 1 with a notification body gives a common message here; style 2 in the tests below
        // gives a custom one.
        server.push("device-1", PACKAGE, 1, "{\"notificationTitle\":\"Reward\",\"notificationText\":\"Chest ready\","
                + "\"url\":\"https://game.example/chest\"}");
        runUntil(() -> sent("OnReceiveCommonMessageEvent") != null);
        // Unity gets title, text, a number and a flag joined by "_+_".
        assertTrue(sent("OnReceiveCommonMessageEvent").matches("Reward_\\+_Chest ready_\\+_\\d+_\\+_false"));

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Reward", shadowOf(shown.get(0)).getContentTitle());
        // Sending the content intent stands for the user tapping the notification.
        shown.get(0).contentIntent.send();
        runUntil(() -> sent("OnClickCommonMessage") != null);
        // The tap both tells Unity (OnClickCommonMessage) and starts an ACTION_VIEW activity for
        // the message's url.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/chest", opened.getDataString());
    }

    @Test
    public void customMessageReachesUnityAsText() throws Exception {
        server.push("device-1", PACKAGE, 2, "{\"event\":\"guild_war\"}");
        runUntil(() -> sent("OnReceiveCustomMessageEvent") != null);
        assertEquals("{\"event\":\"guild_war\"}", sent("OnReceiveCustomMessageEvent"));
    }

    @Test
    public void joinedGroupIsSubscribedAndQuitGroupIsDropped() throws Exception {
        // The group ids travel in the JOIN_GROUP_IDS extra of the intent passed to
        // startPushService.
        BroadcastUtil.startPushService(app, new Intent("com.zallarix.pushservice.sdk.action.JOIN_GROUPS")
                .putExtra("JOIN_GROUP_IDS", new String[]{"guild-7"}));
        // Group topics are named "group_" plus the group id.
        runUntil(() -> server.subscribed("device-1", "group_guild-7"));
        assertTrue(server.members("guild-7").contains("device-1"));
        // A push addressed to the group id reaches the device through its group subscription.
        server.push("guild-7", PACKAGE, 2, "war at 20:00");
        runUntil(() -> sent("OnReceiveCustomMessageEvent") != null);
        assertEquals("war at 20:00", sent("OnReceiveCustomMessageEvent"));

        BroadcastUtil.startPushService(app, new Intent("com.zallarix.pushservice.sdk.action.QUIT_GROUPS")
                .putExtra("QUIT_GROUP_IDS", new String[]{"guild-7"}));
        // The server drops the subscription first; the registry forgets the group only afterwards,
        // so a second wait follows.
        runUntil(() -> !server.subscribed("device-1", "group_guild-7"));
        assertFalse(server.members("guild-7").contains("device-1"));
        runUntil(() -> pushService().pushManager.groups.isEmpty());
    }

    @Test
    public void requestWithoutExtrasStillReachesThePushService() throws Exception {
        // The intent carries only an action, no extras.
        BroadcastUtil.startPushService(app, new Intent("com.zallarix.pushservice.sdk.action.RETRY_NETWORK"));
        // The action has to come back as a broadcast, and RequestService must have been started on
        // the way.
        runUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zallarix.pushservice.sdk.action.RETRY_NETWORK".equals(i.getAction())));
        assertTrue(services.containsKey(RequestService.class.getName()));
    }

    @Test
    public void serverSyncRegistersAgainAndKeepsReceiving() throws Exception {
        // A sync makes the device register and connect again: a second /dns lookup and a second
        // /api/register, the first of each coming from setup.
        server.sync("device-1", PACKAGE);
        runUntil(() -> count("/dns") == 2);
        assertEquals(2, count("/api/register"));
        server.push("device-1", PACKAGE, 2, "after sync");
        runUntil(() -> "after sync".equals(sent("OnReceiveCustomMessageEvent")));
    }

    @Test
    public void restartedServiceUsesTheStoredRegistration() throws Exception {
        // MODE_MULTI_PROCESS is used because the service runs in its own process.
        SharedPreferences prefs = app.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        String stored = prefs.getString("encryption_key_encry", null);
        assertEquals("device-1", prefs.getString("device_id", null));
        // The stored key differs from the key in memory but decrypts to it, so only the encrypted
        // form is saved.
        assertNotEquals(pushService().pushManager.encryptionKey, stored);
        assertEquals(pushService().pushManager.encryptionKey, KeyCipher.decrypt(stored));

        // Removing it from the map makes runUntil build a fresh instance for the new start.
        services.remove(ZallarixPushService.class.getName()).destroy();
        app.startService(new Intent(app, ZallarixPushService.class));
        // The restarted service looks up its id again, but register stays at 1, so the stored id
        // and key are reused.
        runUntil(() -> count("/dns") == 2);
        assertEquals(1, count("/api/register"));
        server.push("device-1", PACKAGE, 2, "after restart");
        runUntil(() -> "after restart".equals(sent("OnReceiveCustomMessageEvent")));
    }

    @Test
    public void lostConnectionIsRetriedByAlarm() throws Exception {
        // Losing the connection makes the service schedule a RETRY_NETWORK alarm instead of
        // reconnecting at once.
        server.disconnect("device-1");
        runUntil(() -> alarm("com.zallarix.pushservice.sdk.action.RETRY_NETWORK") != null);
        // Firing the alarm delivers its PendingIntent; the reconnect shows as a second /dns
        // lookup.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm("com.zallarix.pushservice.sdk.action.RETRY_NETWORK"));
        runUntil(() -> count("/dns") == 2);
        server.push("device-1", PACKAGE, 2, "after retry");
        runUntil(() -> "after retry".equals(sent("OnReceiveCustomMessageEvent")));
    }

    @Test
    public void heartbeatHoldsAWakeLockOnlyWhileItRuns() throws Exception {
        // The ACTION_PING_WAKE alarm was scheduled during setup's connect.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE"));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock was taken exactly once and is released by the time the heartbeat returns.
        assertEquals(1, shadowOf(lock).getTimesHeld());
        assertFalse(lock.isHeld());
    }

    @Test
    public void debugModeSwitchStopsTheService() throws Exception {
        // Debug mode is switched on through the handler-side PushRegistry in this process.
        com.zallarix.pushservice.sdk.handler.PushRegistry.initialize(UnityPushEventHandler.class,
                new PushConfigBuilder(activity).setDebugMode(true).build());
        // The service runs in its own process (:push), whose PushConfig still holds the mode it started in.
        PushConfig.useTestServer = false;
        // The stored mode and this PushConfig's useTestServer now disagree, and the service has to
        // stop itself.
        runUntil(() -> shadowOf(pushService()).isStoppedBySelf());
    }

    @Test
    public void bindRequestOfAnotherPackageIsAnsweredToIt() throws Exception {
        // A bind request naming another package; the answer must be a broadcast addressed to that
        // package.
        app.sendBroadcast(new Intent("com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION")
                .putExtra("BIND_APPLICATION_PACKAGE_NAME", "com.other.game"));
        runUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.other.game".equals(i.getPackage())
                && "com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS".equals(i.getAction())));
    }
}
