/*
 * Tests BuglySDKProxy, which spreads a JSON config over static state in UploadConfig, SdkConfig,
 * MonitorController, ScreenCaptureHelper and FpsSampler and runs an APM monitor on its own handler
 * thread. A local CrashServer and ApmServer receive the error reports and APM requests. setUp
 * resets the shared state and the overlay, then calls init with URLs that point at those servers.
 * Time moves only through tick, so sampling and APM requests happen only when a test ticks.
 * tearDown stops all monitoring and puts back the uncaught exception handler saved in setUp.
 */
package com.zallarix.buglysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import app.apm.cache.QaRecorder;
import app.apm.capture.ScreenCaptureHelper;
import app.monitor.util.MonitorHandler;

import com.zallarix.monitor.core.collector.FpsSampler;
import com.zallarix.monitor.core.collector.MonitorController;
import com.zallarix.monitor.ui.RealTimeClient;
import com.zallarix.uploaddata.upload.misc.SdkConfig;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import servers.ApmServer;
import servers.CrashServer;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class BuglySDKProxyTest {
    private final CrashServer crash = new CrashServer();
    private final ApmServer apm = new ApmServer();
    /**
     * Saved before init runs, so tearDown can restore it.
     */
    private Thread.UncaughtExceptionHandler original;
    private Activity activity;
    private String apmUrl;

    @Before
    public void setUp() throws Exception {
        original = Thread.getDefaultUncaughtExceptionHandler();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String crashUrl = crash.start();
        apmUrl = apm.start();
        // Static state left by earlier tests is reset here: gray mode off, no QA samples, and APM
        // not initialised.
        MonitorController.setGrayEnabled(false);
        QaRecorder.samples.clear();
        BuglySDKProxy.sInitApm = false;
        // A new overlay, not recording.
        Field window = RealTimeClient.class.getDeclaredField("floatWindow");
        window.setAccessible(true);
        window.set(RealTimeClient.getInstance(), null);
        // inside 1 becomes UploadConfig.isInside, and the two logname keys become the crash and
        // error monitor tags, as the first test checks.
        BuglySDKProxy.init(activity, "{\"server\":\"1001\",\"log_type\":\"m3a5\",\"engine_version\":\"2021.3.16\","
                + "\"script_version\":\"1.4.2\",\"bugly_crash_host\":\"" + crashUrl + "/crash\",\"bugly_error_host\":\""
                + crashUrl + "/error\",\"inside\":1,\"logname_crash\":\"crash_log\",\"logname_error\":\"error_log\"}");
    }

    @After
    public void tearDown() {
        BuglySDKProxy.stopAllMonitor();
        Thread.setDefaultUncaughtExceptionHandler(original);
        crash.stop();
        apm.stop();
    }

    /** Lets the given seconds pass for the APM's worker thread and the main thread. */
    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Each second first moves the clock, then drains the APM worker's looper and then the
            // main looper, so work the worker posts to the main thread in that second also runs.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            shadowOf(MonitorHandler.getThread().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void initPutsTheConfigIntoUploadConfig() {
        assertEquals("1001", UploadConfig.serverName);
        assertEquals("m3a5", UploadConfig.logType);
        assertEquals("2021.3.16", UploadConfig.engineVersion);
        assertEquals("1.4.2", UploadConfig.scriptVersion);
        assertTrue(UploadConfig.crashHost.endsWith("/crash"));
        assertTrue(UploadConfig.errorHost.endsWith("/error"));
        assertTrue(UploadConfig.isInside);
        assertTrue("capture is on unless the config says otherwise", UploadConfig.crashCaptureEnabled);
        assertEquals("crash_log", UploadConfig.collapseMonitorTag);
        assertEquals("error_log", UploadConfig.scriptErrMonitorTag);
        assertTrue(SdkConfig.networkEnabled);

        // A second init with only these two keys turns capture and network off, since a value of 0
        // means off.
        BuglySDKProxy.init(activity, "{\"enable_crash_capture\":0,\"auto_upload\":0}");
        assertFalse(UploadConfig.crashCaptureEnabled);
        assertFalse(SdkConfig.networkEnabled);
        // Set back by hand, because setUp does not reset networkEnabled for later tests.
        SdkConfig.networkEnabled = true;
    }

    @Test
    public void uploadErrorNeedsAnErrorName() throws Exception {
        // Without error_name, the exception message names the missing key; input that is not JSON
        // is refused as well.
        Exception refused = assertThrows(Exception.class, () -> BuglySDKProxy.uploadError("{\"stack_content\":\"at A.b ()\"}"));
        assertEquals("miss error_name", refused.getMessage());
        assertThrows(Exception.class, () -> BuglySDKProxy.uploadError("not json"));

        BuglySDKProxy.uploadError("{\"error_name\":\"NullReferenceException\",\"stack_content\":\"at A.b ()\"}");
        // await blocks for one request on /error. The report carries the configured error logname,
        // and its head carries the error name.
        JSONObject report = new JSONObject(crash.await("/error", 1).get(0).body);
        assertEquals("error_log", report.getString("logname"));
        assertTrue(report.getString("head").contains("error_name:NullReferenceException"));
    }

    @Test
    public void switchesAndVersion() {
        BuglySDKProxy.setDebug(true);
        assertTrue(SdkConfig.debugEnabled);
        BuglySDKProxy.setDebug(false);
        assertFalse(SdkConfig.debugEnabled);
        BuglySDKProxy.openScreenCapture(true);
        assertTrue(ScreenCaptureHelper.isEnabled());
        BuglySDKProxy.openScreenCapture(false);
        assertFalse(ScreenCaptureHelper.isEnabled());
        BuglySDKProxy.crashCapture(false);
        assertFalse(UploadConfig.crashCaptureEnabled);
        BuglySDKProxy.crashCapture(true);
        assertTrue(UploadConfig.crashCaptureEnabled);
        assertEquals("2.4.4", BuglySDKProxy.getSDKVersion());
    }

    @Test
    public void updateAccountStoresTheAccountAndRestartsApmForAnother() throws Exception {
        // uid, role_id and crash_extension land in userId, roleId and crashExtension.
        BuglySDKProxy.updateAccount("{\"uid\":20481,\"role_id\":7,\"crash_extension\":\"wave:3\"}");
        assertEquals(20481, UploadConfig.userId);
        assertEquals(7, UploadConfig.roleId);
        assertEquals("wave:3", UploadConfig.crashExtension);

        BuglySDKProxy.initApmConfig(activity, apmUrl);
        tick(1);
        // The same uid with a new role sends no new request, so the server still holds only the
        // first one.
        BuglySDKProxy.updateAccount("{\"uid\":20481,\"role_id\":8}");
        tick(1);
        assertEquals(1, apm.received.size());
        // A different uid restarts APM, which asks again with the new uid in the body.
        BuglySDKProxy.updateAccount("{\"uid\":30000,\"role_id\":8}");
        tick(1);
        assertEquals("the other account's permission is asked", 30000,
                new JSONObject(apm.received.get(1).body).getInt("uid"));
    }

    @Test
    public void initApmConfigAsksPermissionShowsTheOverlayAndSamples() throws Exception {
        BuglySDKProxy.initApmConfig(activity, apmUrl);
        // Three seconds are enough for the issueProfile request, gray mode, an interval of 5, the
        // QA host with a trailing slash, and at least one CPU and two FPS samples.
        tick(3);

        assertEquals("/api/DYMonitorApi/issueProfile", apm.received.get(0).path);
        assertTrue(MonitorController.isGrayEnabled());
        assertEquals(5, UploadConfig.monitorInterval);
        assertEquals(apmUrl + "/", MonitorController.buglyQaHost);
        assertTrue(RealTimeClient.getData().cpuSamples.size() >= 1);
        assertTrue(RealTimeClient.getData().fpsSamples.size() >= 2);
    }

    @Test
    public void updateApmFrameCountsAFrame() {
        // The count is read first because setUp does not reset it between tests.
        int before = FpsSampler.getInstance().getFrameCount();
        BuglySDKProxy.updateApmFrame();
        BuglySDKProxy.updateApmFrame();
        assertEquals(before + 2, FpsSampler.getInstance().getFrameCount());
    }

    @Test
    public void stopAllMonitorStopsSampling() {
        BuglySDKProxy.initApmConfig(activity, apmUrl);
        tick(2);
        BuglySDKProxy.stopAllMonitor();
        // Counts taken right after stopping must stay the same through three more seconds.
        int fps = RealTimeClient.getData().fpsSamples.size();
        int cpu = RealTimeClient.getData().cpuSamples.size();
        tick(3);
        assertEquals(fps, RealTimeClient.getData().fpsSamples.size());
        assertEquals(cpu, RealTimeClient.getData().cpuSamples.size());
    }

    @Test
    public void recordingIsUploadedToTheQaHost() throws Exception {
        BuglySDKProxy.initApmConfig(activity, apmUrl);
        tick(1);
        // Uploading before startApmRecord only shows the toast checked below, and the main looper
        // is drained so the toast gets posted.
        BuglySDKProxy.upload("{\"scene\":\"castle\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未开始记录，或者记录时间太短", ShadowToast.getTextOfLatestToast());

        BuglySDKProxy.startApmRecord();
        // Three seconds of recording give the content field at least two samples.
        tick(3);
        BuglySDKProxy.upload("{\"scene\":\"castle\",\"group_key\":\"g1\",\"test_tag\":\"smoke\",\"is_competing\":true,"
                + "\"package_version\":\"7\"}");
        ApmServer.Received form = apm.await("/upload_dy_info");
        assertNotNull(form);
        // The form merges the upload JSON (is_competing true becomes "1") with the versions from
        // init and with app and device details.
        assertEquals("qa1", form.field("token_id"));
        assertEquals("castle", form.field("scene"));
        assertEquals("1", form.field("is_competing"));
        assertEquals("2021.3.16", form.field("engine_version"));
        assertEquals("1.4.2", form.field("script_version"));
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()), form.field("appname"));
        assertEquals("1.0", form.field("appversion"));
        assertEquals(Build.MODEL + "-" + Build.VERSION.RELEASE, form.field("deviceinfo"));
        JSONArray samples = new JSONArray(form.field("content"));
        assertTrue(samples.length() >= 2);
        // Uploading hands the samples over and empties the recorder.
        assertTrue("the samples were handed over", QaRecorder.samples.isEmpty());
    }
}
