/*
 * Checks that CallMain.GetCPU ends with a space and the overridden ro.hardware.alter value, and
 * that CallMain.get returns a system property's value or an empty string when it is missing.
 */
package com.zallarix.getcpuname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class CallMainTest {
    @Test
    public void cpuNameEndsWithTheAlternativeHardwareProperty() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Overridden after the activity is set up, yet GetCPU still sees it, so the property is
        // read on each call.
        ShadowSystemProperties.override("ro.hardware.alter", "MT6789");

        assertTrue(CallMain.GetCPU(activity).endsWith(" MT6789"));
        assertEquals(Build.MODEL, CallMain.get("ro.product.model"));
        // A property that is not set yields "" rather than null.
        assertEquals("", CallMain.get("ro.no.such.property"));
    }
}
