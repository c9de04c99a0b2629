/*
 * Checks that a script error report built from ErrorInfo is posted by BuglyUploader as JSON to a
 * local CrashServer, and that a report whose upload fails is kept on disk and sent again at the
 * next init. setUp fills the static UploadConfig fields the payload is expected to echo, points
 * errorHost at the server and then initialises CrashProxy, which replaces the default
 * uncaught-exception handler. tearDown restores the saved handler and stops the server. Each test
 * builds its event with report() and blocks on server.await until the expected number of requests
 * has reached /error.
 */
package com.zallarix.buglysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.sysutil.StorageUtil;

import com.zallarix.crashsdk.CrashProxy;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.CrashServer;
import upload.uploader.BuglyUploader;
import upload.uploader.UploadConfig;

@RunWith(RobolectricTestRunner.class)
public class ErrorBuglyPostDPTest {
    private final CrashServer server = new CrashServer();
    private Thread.UncaughtExceptionHandler original;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UploadConfig.serverName = "1001";
        UploadConfig.logType = "m3a5";
        UploadConfig.engineVersion = "2021.3.16";
        // server.start() gives the base address; the tests await requests on the /error path under
        // it.
        UploadConfig.errorHost = server.start() + "/error";
        UploadConfig.userId = 42;
        UploadConfig.roleId = 3;
        // Saved before CrashProxy.init installs its own handler, so tearDown can restore it for
        // later tests.
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Besides installing the handler, init hands the application to BuglyUploader, as
        // CrashProxyTest checks; the uploads here rely on that context.
        CrashProxy.init(app, Files.createTempDirectory("crash") + "/");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        server.stop();
    }

    /**
     * genEvent turns the ErrorInfo, with its name and stack set, into the packet that uploadPacker
     * sends.
     */
    private static ErrorBuglyPostDP report(String name, String stack) {
        ErrorInfo info = new ErrorInfo(name);
        info.setStack(stack);
        return ErrorBuglyPostDP.genEvent(info);
    }

    @Test
    public void scriptErrorIsPostedAsJson() throws Exception {
        BuglyUploader.getInstance().uploadPacker(report("NullReferenceException", "at Hero.Update () & Hero.Die ()"));

        // Waits for exactly one request on /error and inspects it.
        CrashServer.Received got = server.await("/error", 1).get(0);
        assertEquals("application/json;charset=UTF-8", got.contentType);
        JSONObject json = new JSONObject(got.body);
        assertEquals("1001", json.getString("server"));
        assertEquals("m3a5", json.getString("log_type"));
        assertEquals(42, json.getInt("uid"));
        assertEquals(3, json.getInt("role_id"));
        // Only the length of the device id is fixed, so any 32-character value passes.
        assertEquals(32, json.getString("udid").length());
        String head = json.getString("head");
        assertTrue(head, head.startsWith("engine_version:2021.3.16,client_version:1.0,"));
        // The '&' in the stack is expected escaped, so "Hero.Update () & Hero.Die ()" arrives as
        // "Hero.Update () %26 Hero.Die ()".
        assertTrue(head, head.contains(",error_name:NullReferenceException,stack_content:at Hero.Update () %26 Hero.Die (),"));
        // Field names and their order are fixed; each value may be any run of digits.
        assertTrue(json.getString("body"), json.getString("body").matches(
                "usetime:\\d+,storage:\\d+,usestorage:\\d+,usemem:\\d+,availablemem:\\d+"));
    }

    @Test
    public void aReportThatFailedIsKeptAndSentAtTheNextInit() throws Exception {
        // While this is set, the server refuses uploads, so the report takes the caching path.
        server.failing = true;
        BuglyUploader.getInstance().uploadPacker(report("KeyNotFoundException", "at Bag.Get ()"));
        File cache = StorageUtil.getOrCreateUploadCacheDir();
        // Polls every 20 ms for at most about 5 s, because the cache file can appear after
        // uploadPacker has returned.
        for (int waited = 0; waited < 5000 && cache.list().length == 0; waited += 20) {
            Thread.sleep(20);
        }
        assertEquals(1, cache.list().length);

        server.failing = false;
        // A second init is expected to find the cached report and resend it now that the server
        // accepts uploads.
        BuglyUploader.getInstance().init(app);

        assertTrue(server.await("/error", 1).get(0).body.contains("error_name:KeyNotFoundException"));
        // The cache file may be removed only after the resend completes, so this polls again
        // before asserting the directory is empty.
        for (int waited = 0; waited < 5000 && cache.list().length > 0; waited += 20) {
            Thread.sleep(20);
        }
        assertEquals(0, cache.list().length);
    }
}
