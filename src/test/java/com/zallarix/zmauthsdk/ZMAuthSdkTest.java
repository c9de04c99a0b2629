/*
 * Tests the login handshake with the app under package com.zallarixCC2. LoginZM sends that app an
 * intent carrying the game info and an Md5Util checksum. The entry activity accepts a reply only
 * when its checksum matches the content, sender package and SDK version. An accepted reply goes to
 * Unity's ZMAuthSdkPlugin object as LoginResult JSON; a refused one sends nothing and leaves the
 * activity open. The last test ties the installed and supported checks to that app's versionCode.
 */
package com.zallarix.zmauthsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.share.config.SdkConfig;
import app.share.util.Md5Util;

import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.zallarix.zmauthsdk.zmapi.ZMEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZMAuthSdkTest {
    private Activity game;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so index 0 below is the reply's own message.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Init gives the gate and device code that the login request is expected to carry.
        ZMAuthSdk.InitZMAuthSdk(1001, "https://gate.example", "device-1", 7);
    }

    /** The ZM app's reply to this app's entry activity, with the checksum made from checkedContent. */
    private static Intent reply(SendAuth.Resp resp, String checkedContent) {
        Bundle extras = new Bundle();
        // The response is written into extras and wrapped in an intent addressed to this app's
        // entry activity.
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName("com.telvelor.m3a5", ZMEntryActivity.class.getName()).putExtras(extras);
        intent.putExtra("_zmmessage_content", "login").putExtra("_zmmessage_sdkVersion", 1);
        intent.putExtra("_zmmessage_appPackage", "com.zallarixCC2");
        // The checksum covers checkedContent, version 1 and the sender package, so any content
        // other than the "login" put above disagrees with what the activity recomputes.
        return intent.putExtra("_zmmessage_checksum", Md5Util.checkSum(checkedContent, 1, "com.zallarixCC2"));
    }

    @Test
    public void loginRequestGoesToTheZMAppWithItsChecksum() throws Exception {
        ZMAuthSdk.LoginZM();

        // Robolectric records the started intent instead of launching it, so its target and extras
        // can be checked.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.zallarixCC2/com.zallarixCC2.auth.activity.AuthReceiveActivity", sent.getComponent().flattenToString());
        assertEquals(1, sent.getIntExtra("_zmapi_command_type", 0));
        JSONObject gameInfo = new JSONObject(new SendAuth.Req(sent.getExtras()).gameInfo);
        assertEquals("https://gate.example", gameInfo.getString("gate"));
        assertEquals("device-1", gameInfo.getString("devicecode"));
        // The outgoing checksum is recomputed from the sent content, the SDK version and this
        // app's package, mirroring the reply check.
        assertArrayEquals(Md5Util.checkSum(sent.getStringExtra("_zmmessage_content"), SdkConfig.SDK_VERSION, "com.telvelor.m3a5"),
                sent.getByteArrayExtra("_zmmessage_checksum"));
    }

    @Test
    public void verifiedReplyLogsIn() throws Exception {
        Activity entry = Robolectric.buildActivity(ZMEntryActivity.class,
                reply(new SendAuth.Resp("mobile-user", "mobile-pass", "zm-42"), "login")).setup().get();

        String[] sent = UnityPlayer.sentMessages.get(0);
        assertEquals("ZMAuthSdkPlugin LoginResult", sent[0] + " " + sent[1]);
        JSONObject result = new JSONObject(sent[2]);
        // resultType 0 marks success, and the three credentials pass through from the response.
        assertEquals(0, result.getInt("resultType"));
        assertEquals("mobile-user", result.getString("mobileUser"));
        assertEquals("mobile-pass", result.getString("mobilePassword"));
        assertEquals("zm-42", result.getString("zmUser"));
        // After an accepted reply the entry activity finishes itself.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void replyWithAWrongChecksumIsRefused() {
        Activity entry = Robolectric.buildActivity(ZMEntryActivity.class,
                reply(new SendAuth.Resp("mobile-user", "mobile-pass", "zm-42"), "forged")).setup().get();

        assertTrue(UnityPlayer.sentMessages.isEmpty());
        assertFalse(entry.isFinishing());
    }

    @Test
    public void failedLoginSendsItsCodeWithoutCredentials() throws Exception {
        SendAuth.Resp cancelled = new SendAuth.Resp("mobile-user", "mobile-pass", "zm-42");
        // With a cancel code, the result carries that code as resultType and the credentials come
        // back empty, even though the response held them.
        cancelled.errCode = SendAuth.SDK_INT_CANCEL_DES;
        Robolectric.buildActivity(ZMEntryActivity.class, reply(cancelled, "login")).setup();

        JSONObject result = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        assertEquals(SendAuth.SDK_INT_CANCEL_DES, result.getInt("resultType"));
        assertEquals("", result.getString("mobileUser"));
        assertEquals("", result.getString("zmUser"));
    }

    @Test
    public void zmAppSupportFollowsItsVersion() {
        // With no such package installed, both checks are false.
        assertFalse(ZMAuthSdk.IsZMAppInstalled());
        assertFalse(ZMAuthSdk.IsZMAppSupported());

        PackageInfo old = new PackageInfo();
        old.packageName = "com.zallarixCC2";
        // versionCode 0 counts as installed but unsupported; at 1 both support checks pass.
        old.versionCode = 0;
        shadowOf(game.getPackageManager()).installPackage(old);
        assertTrue(ZMAuthSdk.IsZMAppInstalled());
        assertFalse(ZMAuthSdk.IsZMAppSupported());
        assertFalse(ZMAuthSdk.IsInterfaceZMAppSupported());

        old.versionCode = 1;
        // Installing the same package name again replaces the earlier info in the shadow package
        // manager.
        shadowOf(game.getPackageManager()).installPackage(old);
        assertTrue(ZMAuthSdk.IsZMAppSupported());
        assertTrue(ZMAuthSdk.IsInterfaceZMAppSupported());
    }
}
