/*
 * Checks under Robolectric that the package's launch intent targets UnityPlayerActivity. It then
 * checks that starting that activity with a "unity" extra places a UnityPlayer as the first child
 * of the content view and records the activity in UnityPlayer.currentActivity. The extra must
 * still be readable from the activity's intent afterwards.
 */
package com.telvelor.m3a5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void launcherStartsUnityPlayerAndKeepsCommandLine() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());

        // The extra goes on the launch intent before the activity is built, so the activity
        // already sees it while setup runs create, start and resume.
        launch.putExtra("unity", "-force-gles");
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
    }
}
