/*
 * Drives DYNotificationService directly with start intents whose startType selects the command. As
 * these tests use them, 2 adds a message, 4 removes the one in removeTag, 5 removes all and 6 runs
 * the due check. Messages persist in the DY_pref_name preferences under per-tag keys plus an
 * underscore-joined tag list. The static mMessageList is emptied before each test. checkNow waits
 * for the expected number of notifications and asserts it. The cases cover showing a due message,
 * late and repeating messages, restoring after a restart, and removal.
 */
package com.zallarix.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telvelor.m3a5.R;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DYNotificationServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;
    private ServiceController<DYNotificationService> service;

    @Before
    public void setUp() {
        // mMessageList is static and outlives any one service instance, so it is emptied first.
        ReflectionHelpers.<List<?>>getStaticField(DYNotificationService.class, "mMessageList").clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DYNotificationManager.Init();
        DYNotificationManager.SetMainUnityActivityName("");
        // Only create() runs here; each start() then delivers one command to this same instance.
        service = Robolectric.buildService(DYNotificationService.class).create();
    }

    private void start(int startType, DYNotificationMessage message, int removeTag) {
        Intent intent = new Intent(app, DYNotificationService.class).putExtra("startType", startType).putExtra("removeTag", removeTag);
        if (message != null) {
            // The message travels under the extra key UnityPlayerActivity.
            intent.putExtra("UnityPlayerActivity", message);
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private void add(int tag, long secondsFromNow, int repeat) {
        // Times are in epoch seconds. For example, add(7, -30, 0) sets a time 30 s in the past, so
        // the message is already due.
        long time = System.currentTimeMillis() / 1000 + secondsFromNow;
        // The title carries the tag, as in Energy 7, so each notification can be told apart.
        start(2, new DYNotificationMessage("Energy " + tag, "Your energy is full", time, repeat, true, "", tag), 0);
    }

    /** Start type 6 (game in the background) runs the check at once on the service's timer; waits for it. */
    private void checkNow(int shown) throws InterruptedException {
        start(6, null, 0);
        // Polls for up to about 3 s for the expected count, then waits 50 ms more so that a
        // notification beyond the count is also caught by the assertion.
        for (int i = 0; i < 300 && shadowOf(notifications).size() < shown; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        synchronized (service.get()) {
            assertEquals(shown, shadowOf(notifications).size());
        }
    }

    @Test
    public void managerStartsNoServiceOnSdk26AndUp() {
        // On SDK 26 and up, neither call starts the service. After setUp, the define holds the
        // activity's full class name.
        DYNotificationManager.addLocalNotification(60, "Energy", "Your energy is full", 7, true);
        DYNotificationManager.removeAllLocalNotifications();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("com.telvelor.m3a5.UnityPlayerActivity", DYNotificationDefine.UNITY_ACTIVITY_NAME);
    }

    @Test
    public void dueMessageIsShownAndOpensTheUnityActivity() throws Exception {
        add(7, -30, 0);
        assertEquals("7", DYNotificationManager.loadAllSavedTags());
        checkNow(1);

        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Energy 7", shadowOf(shown).getContentTitle());
        assertEquals("Your energy is full", shadowOf(shown).getContentText());
        // Icon, channel id and channel name all come from the app; the channel is named after the
        // package.
        assertEquals(R.drawable.app_icon, shown.getSmallIcon().getResId());
        assertEquals("com.telvelor.m3a5", shown.getChannelId());
        assertEquals("com.telvelor.m3a5", notifications.getNotificationChannel("com.telvelor.m3a5").getName());
        // Tapping the notification opens UnityPlayerActivity, marked with
        // FromDYNotificationService set to true.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("FromDYNotificationService", false));
        // With repeat 0, the shown message is deleted from prefs.
        assertFalse(prefs.contains("notify_msg_7"));

        // One log file is written under localNotification for the shown notification.
        File[] logs = new File(app.getExternalFilesDir(null), "localNotification").listFiles();
        assertEquals(1, logs.length);
        assertTrue(Files.readString(logs[0].toPath()).startsWith("ShowNotification_time: "));
    }

    @Test
    public void dueMessagesShowHoweverLateAndRepeatsMoveOn() throws Exception {
        // Tag 3 is 30 s late with repeat 3, tag 8 is 600 s late with repeat 0, and tag 9 is due in
        // an hour. Only the first two are due, hence 2 shown.
        add(3, -30, 3);
        add(8, -600, 0);
        add(9, 3600, 0);
        checkNow(2);

        assertTrue(shadowOf(notifications).getNotification(3) != null);
        assertTrue(shadowOf(notifications).getNotification(8) != null);
        // The repeating message is rescheduled from now, not from its old time: now + 86400 s,
        // within 5 s to allow for the test's own run time.
        long next = Long.parseLong(prefs.getString("notify_time_3", ""));
        assertEquals(System.currentTimeMillis() / 1000 + 24 * 60 * 60, next, 5);
        assertFalse(prefs.contains("notify_msg_8"));
        // The tag list still holds 8 after its message was deleted, in the order the tags were
        // added.
        assertEquals("3_8_9", prefs.getString("notify_all_tags", ""));
    }

    @Test
    public void messageRestoredAfterARestartStillOpensTheUnityActivity() throws Exception {
        add(5, -30, 0);
        // Destroying the service and emptying the static list leaves only prefs, so the new
        // service must restore tag 5 from them.
        service.destroy();
        ReflectionHelpers.<List<?>>getStaticField(DYNotificationService.class, "mMessageList").clear();
        // A wrong name is put in the define; the restored message must still open
        // UnityPlayerActivity.
        DYNotificationDefine.UNITY_ACTIVITY_NAME = "activity";
        service = Robolectric.buildService(DYNotificationService.class).create();
        checkNow(1);

        Intent open = shadowOf(shadowOf(notifications).getNotification(5).contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void removeOneThenAll() {
        add(3, 600, 0);
        add(17, 600, 0);
        assertEquals("3_17", prefs.getString("notify_all_tags", ""));

        // Removes only tag 3; tag 17 keeps its stored body text.
        start(4, null, 3);
        assertFalse(prefs.contains("notify_msg_3"));
        assertEquals("Your energy is full", prefs.getString("notify_msg_17", ""));

        // Clears every message and empties the saved tag list.
        start(5, null, 0);
        assertFalse(prefs.contains("notify_msg_17"));
        assertEquals("", DYNotificationManager.loadAllSavedTags());
    }
}
