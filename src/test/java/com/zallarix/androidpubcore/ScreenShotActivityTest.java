/*
 * Checks that ScreenShotActivity.Init, called with a running UnityPlayerActivity, starts a
 * ScreenShotActivity. It then checks that SetScreenShot toggles FLAG_SECURE on that activity's
 * window, while GetScreenShotStatus reports the current setting. Robolectric records started
 * activities instead of launching them, so the recorded intent is replayed to build the activity.
 */
package com.zallarix.androidpubcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {
    @Test
    public void screenshotsAreBlockedAndAllowedAgain() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ScreenShotActivity.Init(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), started.getComponent().getClassName());
        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class, started).setup().get();

        // Passing false blocks screenshots: the status reads false and FLAG_SECURE is set on the
        // window.
        activity.SetScreenShot(false);
        assertFalse(activity.GetScreenShotStatus());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // Passing true clears only the FLAG_SECURE bit, which the mask below checks.
        activity.SetScreenShot(true);
        assertTrue(activity.GetScreenShotStatus());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
