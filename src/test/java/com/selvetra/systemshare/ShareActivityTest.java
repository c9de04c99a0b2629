/*
 * Tests ShareActivity's static ShareLink and SharePhoto calls as the game activity would make
 * them. Each call starts ShareActivity, which opens a chooser around an ACTION_SEND intent and
 * reports the outcome as one message that assertShareResult reads from UnityPlayer.sentMessages. A
 * canceled chooser reports "User Canceled", while a result that reaches a recreated instance
 * reports an empty message. SharePhoto is also checked for the PNG it writes through the content
 * resolver, for refusing a payload that is not an image, and for XiaomiChecker's manufacturer and
 * version checks.
 */
package com.selvetra.systemshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telvelor.m3a5.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Base64 image payload for SharePhoto; the test expects it to decode to a bitmap 4 pixels
     * wide.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGOQm/AfjhiI4wAAq2Ia0R/PIxIAAAAASUVORK5CYII=";
    private Activity game;

    @Before
    public void setUp() {
        // sentMessages is static, so it is emptied before each test to let assertShareResult count
        // only this test's messages.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private ActivityController<ShareActivity> startShare() {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, started).setup();
    }

    /**
     * Expects exactly one message, made of the callback object's name, the method name and the
     * given text.
     */
    private void assertShareResult(String message) {
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"NativeShareCallbackAndroid", "OnNativeShare", message}, UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void shareLinkOpensChooserAndReportsItsResult() {
        ShareActivity.ShareLink(game, "Invite", "https://game.example/invite");
        ShareActivity share = startShare().get();

        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));

        // Canceling the chooser reports "User Canceled" and finishes the share activity.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertShareResult("User Canceled");
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareRecreatedWhileTheChooserWasOpenReportsSuccess() {
        ShareActivity.ShareLink(game, "Invite", "https://game.example/invite");
        ActivityController<ShareActivity> controller = startShare();
        // The chooser is started before the activity is recreated. The new instance then receives
        // a canceled result for request 1 and reports an empty message.
        shadowOf(controller.get()).getNextStartedActivityForResult();

        ShareActivity share = controller.recreate().get();
        share.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertShareResult("");
    }

    @Test
    public void sharePhotoWritesThePngToMediaStoreAndTurnsPortraitOnMiui11() throws Exception {
        // The manufacturer and the version property are set before the call; the test then expects
        // the activity to request portrait orientation.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        ShareActivity.SharePhoto(game, "My score", PNG, "score");
        ShareActivity share = startShare().get();

        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM URI is read back through the content resolver and must decode to the
        // 4-pixel-wide image.
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            assertNotNull(bitmap);
            assertEquals(4, bitmap.getWidth());
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, share.getRequestedOrientation());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoThatIsNotAnImageReportsCanceledAndLeavesNoMediaEntry() {
        ShareActivity.SharePhoto(game, "My score", "bm90IGFuIGltYWdl", "score");
        ShareActivity share = startShare().get();

        // The refusal happens as soon as the activity starts: one canceled report, the activity
        // finishing, and no row left in the image media store.
        assertShareResult("User Canceled");
        assertTrue(share.isFinishing());
        try (Cursor entries = share.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, entries.getCount());
        }
    }

    @Test
    public void miuiVersionNeedsAXiaomiAndAVersionName() {
        // "V10" reads as 10 and an empty name gives -1. Switching the manufacturer makes
        // isXiaomiDevice false.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V10");
        assertEquals(10, XiaomiChecker.miuiVersion());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        assertEquals(-1, XiaomiChecker.miuiVersion());
        ShadowBuild.setManufacturer("Google");
        assertEquals(false, XiaomiChecker.isXiaomiDevice());
    }
}
