/*
 * Checks that Analytics.Init does not create the analytics instance itself but starts
 * AnalyticsEntryActivity, which sets Analytics.hiAnalyticsInstance and then finishes itself.
 */
package com.zallarix.hms.AnalyticsKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void initStartsAnalyticsInItsEntryActivityWhichFinishes() {
        // Clears the static instance so the check below proves the entry activity set it in this
        // test.
        Analytics.hiAnalyticsInstance = null;
        Activity main = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Analytics.Init(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AnalyticsEntryActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not launch started activities, so the entry activity is built from the
        // captured intent to run its creation.
        Activity entry = Robolectric.buildActivity(AnalyticsEntryActivity.class, started).setup().get();
        assertNotNull(Analytics.hiAnalyticsInstance);
        assertTrue(entry.isFinishing());
    }
}
