/*
 * Robolectric tests drive IMChecker's static calls against a real UnityPlayerActivity and check
 * the alert dialogs, the intents their buttons start, and the messages handed to UnityPlayer.
 * setUp binds IMChecker to a freshly built activity before every test. The last test follows a
 * data request through CCEntryActivity, which asks another app's provider activity for a result
 * and turns the reply into one JSON message for the game.
 */
package com.zallarix.imchecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IMCheckerTest {
    private Activity game;

    @Before
    public void setUp() {
        // UnityPlayer.sentMessages is a shared static list, so it is emptied before each test;
        // otherwise index 0 in the reply test could hold a message left by another test.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        IMChecker.Init(game);
    }

    @Test
    public void missingIMAppIsOfferedForDownload() {
        // No package is registered with the shadow package manager yet, so the app counts as
        // missing.
        assertFalse(IMChecker.IsInstalledIM());
        IMChecker.ShowAlertViewInstallIM();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The install prompt can't be dismissed by back or an outside tap; only its buttons close
        // it.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work the click posted to the paused main looper runs only when it is idled, so the
        // started intent is read after this.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://im-download.example", opened.getDataString());
    }

    @Test
    public void loginDialogOpensTheInstalledIMApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.zallarixCC2";
        // The package plus a MAIN/LAUNCHER filter on its activity lets the package manager resolve
        // a launch intent, which both IsInstalledIM and the login button need.
        shadowOf(game.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.zallarixCC2", "com.zallarixCC2.MainActivity");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(IMChecker.IsInstalledIM());

        IMChecker.ShowAlertLoginIM();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());
    }

    @Test
    public void dismissClosesTheLatestAlert() {
        IMChecker.ShowAlertVerifiFailedAndTipQuit();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        IMChecker.ShowAlertVerifiFailedAndTipRestart();
        AlertDialog latest = (AlertDialog) ShadowDialog.getLatestDialog();

        // Only the most recently shown alert closes; the earlier one stays on screen.
        IMChecker.DismissAlertView();
        assertFalse(latest.isShowing());
        assertTrue(first.isShowing());
    }

    @Test
    public void ccDataReplyReachesUnityWithTheRequestId() throws Exception {
        IMChecker.RequestCCDataWithId("req-7");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CCEntryActivity.class.getName(), started.getComponent().getClassName());

        // Building CCEntryActivity from the captured intent carries the request id into it, as the
        // system would.
        ActivityController<CCEntryActivity> entry = Robolectric.buildActivity(CCEntryActivity.class, started).setup();
        ShadowActivity.IntentForResult asked = shadowOf(entry.get()).getNextStartedActivityForResult();
        assertEquals("com.zallarixCC2/.ccapi.CCDataProvideActivity", asked.intent.getComponent().flattenToShortString());
        // The provider is asked for exactly these four keys, in this order.
        assertEquals(new ArrayList<>(Arrays.asList("check_zallarix_account", "check_zallarix_login_time", "dytestaccount",
                "dytestaccount_v2")), asked.intent.getStringArrayListExtra("extra_keys"));

        // The CC app's reply; with the decryption keys blank (hidden on purpose) no field decrypts to text.
        Intent reply = new Intent().putExtra("check_zallarix_account", "0A1B2C3D4E5F6071");
        shadowOf(entry.get()).receiveResult(asked.intent, Activity.RESULT_OK, reply);

        // The reply goes to object IMCheckerAndroidCallback, method OnAndroidCallback, with the
        // JSON payload as the third element.
        String[] sent = UnityPlayer.sentMessages.get(0);
        assertArrayEquals(new String[]{"IMCheckerAndroidCallback", "OnAndroidCallback"}, Arrays.copyOf(sent, 2));
        JSONObject json = new JSONObject(sent[2]);
        assertEquals("req-7", json.getString("callback_id"));
        // Every requested key appears in the payload even when the reply lacks it:
        // dytestaccount_v2 is absent from the reply yet present in the JSON.
        assertEquals("", json.getString("check_zallarix_account"));
        assertEquals("", json.getString("dytestaccount_v2"));
        // Once the reply is forwarded, the entry activity finishes itself.
        assertTrue(entry.get().isFinishing());
    }
}
