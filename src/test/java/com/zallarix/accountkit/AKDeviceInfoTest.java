/*
 * Tests how AKDeviceInfo fetches a device identifier over HTTP and reports the outcome as an
 * ACTION_INFO_GOT broadcast. Each test points setURL at a local server. A receiver registered in
 * setUp keeps the last intent, and awaitBroadcast polls for it while pumping the main looper. The
 * cases cover a normal answer with the query sent, a server that no longer listens, a first reply
 * of 500 that is retried, and the value store refusing an empty key.
 */
package com.zallarix.accountkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import servers.IdentifierServer;

@RunWith(RobolectricTestRunner.class)
public class AKDeviceInfoTest {
    private final IdentifierServer server = new IdentifierServer();
    private Application app;
    private Intent got;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered before any download, so no broadcast is missed. JUnit builds a fresh instance
        // per test, so got starts null.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got = intent;
            }
        }, new IntentFilter(AKDeviceInfo.ACTION_INFO_GOT));
        // The base URL already carries the act query. The downloader appends its own parameters
        // after it, as the first test's query check shows.
        AKDeviceInfo.setURL(server.start() + "/func/iface_user_r.aspx?act=ios_getidentifier");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Broadcasts are delivered through the main looper, so each 10 ms wait also idles it. 500
     * tries allow about 5 s before the assertion fails.
     */
    private Intent awaitBroadcast() throws InterruptedException {
        for (int i = 0; i < 500 && got == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no " + AKDeviceInfo.ACTION_INFO_GOT, got);
        return got;
    }

    @Test
    public void downloadIdentifierAsksTheServerAndBroadcastsItsAnswer() throws Exception {
        AKDeviceInfo.downloadIdentifier(app);
        Intent intent = awaitBroadcast();

        assertEquals(0, intent.getIntExtra(AKDeviceInfo.CODE, -99));
        assertEquals(app.getPackageName(), intent.getStringExtra(AKDeviceInfo.APP_PACKET_NAME));
        List<String> queries = server.queries();
        // Exactly one request: a successful answer is not asked again.
        assertEquals(1, queries.size());
        // act stays first, followed by non-empty deviceId and model parameters.
        assertTrue(queries.get(0), queries.get(0).matches("act=ios_getidentifier&deviceId=.+&model=.+"));
        // The identifier is encrypted under the shared key, which is blank here: the app reads no text from it.
        assertNull(intent.getStringExtra(AKDeviceInfo.MSG));
    }

    @Test
    public void unreachableServerBroadcastsAFailure() throws Exception {
        // Starting and then stopping a server leaves a URL whose port no longer listens. CODE -1
        // marks the failure.
        IdentifierServer gone = new IdentifierServer();
        AKDeviceInfo.setURL(gone.start());
        gone.stop();
        AKDeviceInfo.downloadIdentifier(app);
        assertEquals(-1, awaitBroadcast().getIntExtra(AKDeviceInfo.CODE, -99));
    }

    @Test
    public void aFailedFirstTryIsTriedAgain() throws Exception {
        // A bare HTTP/1.0 server that answers two connections in turn: first 500 Busy, then 200
        // with body 0,41. Each request is read (up to 1024 bytes) before the reply is written.
        ServerSocket flaky = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket server = flaky) {
                for (String answer : new String[]{"500 Busy\r\n\r\n", "200 OK\r\n\r\n0,41"}) {
                    try (Socket request = server.accept()) {
                        request.getInputStream().read(new byte[1024]);
                        request.getOutputStream().write(("HTTP/1.0 " + answer).getBytes(StandardCharsets.UTF_8));
                    }
                }
            } catch (IOException e) {
                // the test then sees no answer
            }
        }).start();
        AKDeviceInfo.setURL("http://127.0.0.1:" + flaky.getLocalPort() + "/id");
        AKDeviceInfo.downloadIdentifier(app);
        // CODE 0 can only come from the second answer, so the 500 must have led to a second
        // request.
        assertEquals(0, awaitBroadcast().getIntExtra(AKDeviceInfo.CODE, -99));
    }

    @Test
    public void valueStoreRefusesAnEmptyKey() {
        // setValue refuses an empty key, and getValue then finds nothing under it.
        assertFalse(AKDeviceInfo.setValue(app, "", "v", true, true));
        assertNull(AKDeviceInfo.getValue(app, ""));
    }
}
