/*
 * Runs OkHttpUtil's posts, reachability check and multipart upload against a local CrashServer,
 * started for each test, which records request bodies by path and can be switched to refuse
 * requests. The first test follows the success paths and checks that the uploaded file is removed.
 * The second checks each call's failure value and that the one error callback runs once.
 */
package com.zallarix.uploaddata.upload.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.CrashServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {
    /**
     * JUnit makes one instance per test method, so each test gets its own server, which tearDown
     * stops.
     */
    private final CrashServer server = new CrashServer();
    private String url;
    /**
     * Counts error callbacks; it starts at 0 in every test.
     */
    private int errors;

    @Before
    public void setUp() throws Exception {
        url = server.start();
        OkHttpUtil.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void formsJsonAndFilesArePosted() throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("scene", "castle gate");
        assertEquals("{\"ret\":true}", OkHttpUtil.postForm(url + "/form", form));
        // The form body is URL-encoded, with the space as %20.
        assertEquals("scene=castle%20gate", server.await("/form", 1).get(0).body);
        assertTrue(OkHttpUtil.postJson(url + "/json", "{\"fps\":60}"));
        assertEquals("{\"fps\":60}", server.await("/json", 1).get(0).body);
        assertEquals("{\"ret\":true}", OkHttpUtil.postFormWithCallback(url + "/query", "a=1", () -> errors++));
        assertTrue(OkHttpUtil.isUrlReachable(url + "/ping"));

        File logDir = Files.createTempDirectory("capture").toFile();
        File shot = new File(logDir, "shot1.png");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        Map<String, String> params = new HashMap<>();
        params.put("token_id", "t1");
        OkHttpUtil.uploadLogFiles(url + "/files", params, new ArrayList<>(Arrays.asList(shot)), logDir.getPath());

        String body = server.await("/files", 1).get(0).body;
        // Passing the body as the message shows the whole multipart text if the check fails.
        assertTrue(body, body.contains("name=\"token_id\"") && body.contains("name=\"picfiles\"; filename=\"shot1.png\""));
        // The file may be deleted after uploadLogFiles returns, so the loop polls every 20 ms for
        // up to 5 s before asserting that it is gone.
        for (int waited = 0; waited < 5000 && shot.exists(); waited += 20) {
            Thread.sleep(20);
        }
        assertFalse(shot.exists());
        assertEquals(0, errors);
    }

    @Test
    public void refusedRequestsAreReported() {
        server.failing = true;

        // On failure the calls give an empty string, false, null and false, and errors reaches 1
        // from postFormWithCallback alone.
        assertEquals("", OkHttpUtil.postForm(url + "/form", new HashMap<>()));
        assertFalse(OkHttpUtil.postJson(url + "/json", "{}"));
        assertNull(OkHttpUtil.postFormWithCallback(url + "/query", "a=1", () -> errors++));
        assertFalse(OkHttpUtil.isUrlReachable(url + "/ping"));
        assertEquals(1, errors);
    }
}
