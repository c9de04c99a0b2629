/*
 * Runs MonitorApi under simulated time: CrashServer receives the performance reports at the error
 * host, and ApmServer supplies the monitor's config from its profile. tick moves the shadow clock
 * one second at a time and runs whatever falls due on the monitor thread and the main thread. That
 * drives the sampling, caching and reporting. One test checks that a report goes up after
 * monitor_interval samples and drops its cached record. The other checks that a frame gap during
 * an APM recording is stored as a block and, with capture on, saved as a screenshot.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.apm.capture.ScreenCaptureHelper;
import app.filecache.BlockStore;
import app.monitor.util.MonitorHandler;
import app.sysutil.StorageUtil;

import com.zallarix.buglysdk.BuglySDKProxy;
import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import servers.ApmServer;
import servers.CrashServer;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class MonitorApiTest {
    private final CrashServer crash = new CrashServer();
    private final ApmServer apm = new ApmServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OkHttpUtil.init(activity);
        UploadConfig.errorHost = crash.start() + "/error";
        // userId names the cache file, 77.apm below.
        UploadConfig.userId = 77;
        // Static, and reset because the first test's profile sets it to 2.
        UploadConfig.monitorInterval = 60;
        MonitorController.setGrayEnabled(false);
        MonitorApi.enableUpload();
        MonitorApi.setFrameMonitorEnabled(true);
        // A new overlay, not recording.
        Field window = RealTimeClient.class.getDeclaredField("floatWindow");
        window.setAccessible(true);
        window.set(RealTimeClient.getInstance(), null);
    }

    @After
    public void tearDown() {
        // Stops the monitors so their scheduled work can't reach the next test.
        BuglySDKProxy.stopAllMonitor();
        ScreenCaptureHelper.setEnabled(false);
        crash.stop();
        apm.stop();
    }

    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // The clock moves first, so messages delayed by that second are due when the loopers
            // are idled.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(MonitorHandler.getThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPerformanceReportGoesUpEveryIntervalOfSamples() throws Exception {
        // Reports every two samples, with option 3 echoed back in each report's head.
        apm.profile = "{\"gray\":0,\"monitor_interval\":2,\"monitor_option\":3}";
        MonitorApi.startMonitoring(activity, apm.start());
        File cached = new File(StorageUtil.getApmDir() + "77.apm");
        tick(1);
        assertTrue("the running record is kept on disk", cached.exists());
        tick(1);

        JSONObject report = new JSONObject(crash.await("/error", 1).get(0).body);
        assertTrue(report.getString("head"), report.getString("head").endsWith(",monitor_interval:2,monitor_option:3"));
        // fps is 0 because this test reports no frames.
        assertTrue(report.getString("body"), report.getString("body").matches("memory_pss:\\d+,cpu_uti:\\d+,fps:0,.*"));
        assertFalse("a report's record is dropped once sent", cached.exists());
    }

    @Test
    public void aLagIsStoredReportedAndCapturedWhileRecording() throws Exception {
        // test-keys build tags make the device look rooted, which the capture check below relies
        // on.
        ShadowBuild.setTags("test-keys");
        ScreenCaptureHelper.setEnabled(true);
        MonitorApi.startMonitoring(activity, apm.start());
        File captures = new File(StorageUtil.getStoragePath("apm") + "/QAScreenCapture");
        assertFalse(captures.exists());
        tick(1);
        BuglySDKProxy.startApmRecord();
        for (int i = 0; i < 30; i++) {
            // Thirty frames within one second are steady rendering, so the next tick stores no
            // block.
            MonitorApi.updateFrame();
        }
        tick(1);
        assertTrue(BlockStore.getInstance().getBlockNames().isEmpty());
        // A real pause of over a second with no frame updates is the gap that the following ticks
        // find.
        Thread.sleep(1100);
        tick(3);

        assertEquals(1, BlockStore.getInstance().getBlockNames().size());
        JSONObject report = new JSONObject(crash.await("/error", 1).get(0).body);
        assertTrue(report.getString("body"), report.getString("body").matches("memory_pss:\\d+,cpu_uti:,.*"));
        assertTrue("a rooted device's screen is captured at the lag", captures.isDirectory());
    }
}
