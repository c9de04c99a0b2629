/*
 * Drives the HMS game-service helpers in a host activity: the update check dialog, and sign-in
 * through GameServiceEntryActivity and the sign-in screen, with the result sent to Unity as a JSON
 * message. setUp resets the static player and offered update, builds the host activity, passes it
 * to GameLaunching.Init and clears the Unity messages. signIn() walks the activity chain by hand,
 * because Robolectric only records started activities and never runs them.
 */
package com.zallarix.hms.GameService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.SignInActivity;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {
    private Activity main;

    @Before
    public void setUp() {
        // Static values set by one test would otherwise carry into the next.
        SignInActivity.player = null;
        AppUpdateClient.offered = null;
        main = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GameLaunching.Init(main);
        // Cleared after Init so each test counts only the messages its own calls send.
        UnityPlayer.sentMessages.clear();
    }

    /** Runs SignIn as the host would: the entry activity, the sign-in screen it asks a result of, then that result. */
    private Activity signIn() {
        GameSigningIn.SignIn();
        // SignIn is expected to start the entry activity from the host activity passed to Init.
        Activity entry = Robolectric.buildActivity(GameServiceEntryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(entry).getNextStartedActivityForResult();
        // The entry activity asks for the sign-in screen's result with request code 3000.
        assertEquals(3000, forResult.requestCode);
        Activity screen = Robolectric.buildActivity(SignInActivity.class, forResult.intent).setup().get();
        // Hands the screen's result code and data back to the entry activity, as the system would
        // once the screen finishes.
        shadowOf(entry).receiveResult(forResult.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return entry;
    }

    @Test
    public void updateCheckShowsTheDialogOnlyForANewerVersion() {
        // With no update offered, no dialog is shown.
        AppUpdateChecking.CheckAppUpdate(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Offers version 2 named "2.0"; the dialog is expected to quote the name.
        AppUpdateClient.offered = new ApkUpgradeInfo(2, "2.0");
        AppUpdateChecking.CheckAppUpdate(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2.0 is available.", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed with the back key.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void signInSendsThePlayerToUnity() throws Exception {
        // Player fields are playerId, level, signature and timestamp, in that order, matching the
        // JSON checks below.
        SignInActivity.player = new Player("p-1", 12, "sign-1", "1700000000");
        Activity entry = signIn();
        assertEquals(1, UnityPlayer.sentMessages.size());
        String[] message = UnityPlayer.sentMessages.get(0);
        assertArrayEquals(new String[]{"HuaweiSDK_Unity_GameObject", "OnSignInSuccess"}, new String[]{message[0], message[1]});
        org.json.JSONObject json = new org.json.JSONObject(message[2]);
        assertEquals("p-1", json.getString("playerId"));
        // The numeric level 12 arrives in the JSON as the string "12".
        assertEquals("12", json.getString("playerLevel"));
        assertEquals("sign-1", json.getString("playerSign"));
        assertEquals("1700000000", json.getString("timestamp"));
        // The entry activity finishes after delivering the result.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void failedSignInSendsNothingAndFinishes() {
        // No player is set, so the sign-in result cannot be parsed and only an error is logged.
        Activity entry = signIn();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("DY_HMS").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.msg.equals("parseAuthResultFromIntent failed")));
        assertTrue(entry.isFinishing());
    }
}
