/*
 * Drives crash uploads end to end. A Java crash is written through the default uncaught-exception
 * handler in place after CrashProxy.init, and a native report through
 * ExceptionHandler.handleNativeException. CrashUploader.uploadCrashes then posts each file to a
 * local CrashServer at the crash host. The tests check the query built from UploadConfig and
 * device stats, that the account at crash time is used, and that sent files are deleted. They also
 * check that a failed upload sets isUploadFailed and is retried when a network callback fires.
 * Uploads finish on other threads, so the tests wait on the server or poll files and flags.
 */
package app.crash.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.ExceptionHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import servers.CrashServer;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest {
    private final CrashServer server = new CrashServer();
    private Thread.UncaughtExceptionHandler original;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String url = server.start();
        // These static values reappear in the expected queries: server 1001, log_type m3a5, uid
        // 42, role_id 3 and the extension text.
        UploadConfig.serverName = "1001";
        UploadConfig.logType = "m3a5";
        UploadConfig.crashHost = url + "/crash";
        UploadConfig.isInside = false;
        // A static flag shared by all tests, so each one starts with it clear.
        UploadConfig.isUploadFailed = false;
        UploadConfig.crashCaptureEnabled = true;
        UploadConfig.userId = 42;
        UploadConfig.roleId = 3;
        UploadConfig.crashExtension = "scene:castle&wave:3";
        // Kept so tearDown can restore the runner's handler after init changes the default one.
        original = Thread.getDefaultUncaughtExceptionHandler();
        CrashProxy.init(app, null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        server.stop();
    }

    private File javaCrash() {
        // Calls the handler directly instead of throwing, so the test thread survives while the
        // crash file is written to CRASH_DIR.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        // Takes the first listed file, so the directory must hold only this crash at this point.
        return new File(CrashProxy.CRASH_DIR).listFiles()[0];
    }

    private static void awaitGone(File file) throws InterruptedException {
        // Polls every 20 ms for up to 5 s and never fails by itself; callers assert afterwards.
        for (int waited = 0; waited < 5000 && file.exists(); waited += 20) {
            Thread.sleep(20);
        }
    }

    @Test
    public void crashFilesArePostedWithTheirStatsQueryAndDeleted() throws Exception {
        File stack = javaCrash();
        String content = new String(Files.readAllBytes(stack.toPath()), StandardCharsets.UTF_8);
        File nativeReport = new File(CrashProxy.CRASH_DIR, "tombstone.log");
        Files.write(nativeReport.toPath(), "signal 11\n".getBytes(StandardCharsets.UTF_8));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 MB of free memory is expected back as availablemem=512.
        memory.availMem = 512L * 1024 * 1024;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // With the shadow's 4096-byte blocks, 2048 available blocks make 8 MB, the expected
        // storage=8.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 8192, 4096, 2048);
        // A load time 90 s ago gives usetime=90.
        UploadConfig.startTime = System.currentTimeMillis() - 90_000;
        ExceptionHandler.handleNativeException(nativeReport.getPath(), "main");

        CrashUploader.getInstance().uploadCrashes(app);

        List<CrashServer.Received> got = server.await("/crash", 2);
        assertEquals(2, got.size());
        // The two uploads can arrive in either order, so the Java one is picked by col_type C1002;
        // the native one carries C1003.
        CrashServer.Received javaReport = got.get(0).query.contains("col_type=C1002") ? got.get(0) : got.get(1);
        // The Java report's body is the crash file byte for byte, sent as octet-stream.
        assertEquals(content, javaReport.body);
        assertEquals("application/octet-stream", javaReport.contentType);
        assertTrue(javaReport.query, javaReport.query.startsWith("ftime="));
        assertTrue(javaReport.query, javaReport.query.contains("&server=1001&logname=&log_type=m3a5&udid="));
        assertTrue(javaReport.query, javaReport.query.contains("&uid=42&role_id=3&"));
        // The extension goes after the inside flag, its "&" sent as %26.
        assertTrue(javaReport.query, javaReport.query.endsWith("&col_type=C1002&stats_col=inside:0,scene:castle%26wave:3"));
        // The native report's stats line follows its Java backtrace and is the one read.
        String nativeQuery = (got.get(0) == javaReport ? got.get(1) : got.get(0)).query;
        assertTrue(nativeQuery, nativeQuery.contains("&uid=42&role_id=3&"));
        assertTrue(nativeQuery, nativeQuery.contains("&storage=8&"));
        assertTrue(nativeQuery, nativeQuery.contains("&availablemem=512&"));
        assertTrue(nativeQuery, nativeQuery.contains("&usetime=90&col_type=C1003&stats_col=inside:0,scene:castle%26wave:3"));
        awaitGone(stack);
        awaitGone(nativeReport);
        assertFalse(stack.exists() || nativeReport.exists());
    }

    @Test
    public void theAccountOfTheCrashTimeIsSent() throws Exception {
        javaCrash();
        // The crash was written under uid 42 and role 3, and the account changes before the
        // upload; the query still carries the old pair, so it is stored with the crash.
        UploadConfig.userId = 7;
        UploadConfig.roleId = 1;

        CrashUploader.getInstance().uploadCrashes(app);

        assertTrue(server.await("/crash", 1).get(0).query.contains("&uid=42&role_id=3&"));
    }

    @Test
    public void aFailedUploadIsRetriedOnTheNextNetworkChange() throws Exception {
        // Every request fails now, so the file has to stay and the flag be raised.
        server.failing = true;
        File stack = javaCrash();
        CrashUploader.getInstance().uploadCrashes(app);
        // The failure is reported asynchronously, so poll for the flag for up to 5 s.
        for (int waited = 0; waited < 5000 && !UploadConfig.isUploadFailed; waited += 20) {
            Thread.sleep(20);
        }
        assertTrue(UploadConfig.isUploadFailed);
        assertTrue(stack.exists());

        server.failing = false;
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Fires each registered network callback as if a network came up, which triggers the
        // retry.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }

        assertEquals(1, server.await("/crash", 1).size());
        awaitGone(stack);
        assertFalse(stack.exists());
        assertFalse(UploadConfig.isUploadFailed);
    }
}
