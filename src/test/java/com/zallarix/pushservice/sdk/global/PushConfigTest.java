/*
 * Robolectric tests of PushConfig's static settings: the retry delay must double from 15 up to a
 * 960 cap and restart after a reset, and custom server URLs must join with the relative register
 * and joinGroup paths.
 */
package com.zallarix.pushservice.sdk.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushConfigTest {
    @Test
    public void retryDelayDoublesFrom15SecondsUpTo16MinutesAndResets() {
        // The delay counter is static and shared by every test in the JVM, so it is reset before
        // the expected sequence is checked.
        PushConfig.resetRetryDelay();
        // Each call doubles the last value (15, 30, … 480, 960), and from 960 on the value stays
        // fixed.
        int[] expected = {15, 30, 60, 120, 240, 480, 960, 960, 960};
        for (int delay : expected) {
            assertEquals(delay, PushConfig.nextRetryDelay());
        }
        PushConfig.resetRetryDelay();
        assertEquals(15, PushConfig.nextRetryDelay());
    }

    @Test
    public void customServerUrlsKeepThePathsRelative() {
        // The URLs are static, so the originals are saved here and put back at the end for later
        // tests.
        String url = PushConfig.apsServerUrl;
        String testUrl = PushConfig.testApsServerUrl;
        PushConfig.setServerUrls("https://aps.custom.example:1", "https://aps.custom.example:2");
        assertEquals("https://aps.custom.example:1/api/register", PushConfig.apsServerUrl + PushConfig.registerPath);
        assertEquals("https://aps.custom.example:2/api/joinGroup", PushConfig.testApsServerUrl + PushConfig.joinGroupPath);
        PushConfig.setServerUrls(url, testUrl);
    }
}
