/*
 * Tests ZallarixDNSClient against a local DnsServer whose address is handed over through a system
 * property before each test and cleared after it. Each test drives resolve or resolveURLString and
 * checks two things: the returned ZallarixDNSRecord, and the list of queries the server saw. That
 * list shows whether an answer came from the network or from a cache. Caches are kept per network
 * type and persisted in SharedPreferences, so the cache tests also read the stored preferences
 * directly.
 */
package com.zallarix.androiddns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.Arrays;

import servers.DnsServer;

@RunWith(RobolectricTestRunner.class)
public class ZallarixDNSClientTest {
    private static final String API = "api.game.example";

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and
     * queries() starts empty.
     */
    private final DnsServer server = new DnsServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // start() returns the address that the client reads from this property, and it is set here
        // before any test builds a client.
        System.setProperty(ZallarixDNSOptions.DNS_SERVER_PROPERTY, server.start());
        server.answer(API, "127.0.0.2");
        server.answer("cdn.game.example", "127.0.0.3");
    }

    @After
    public void tearDown() {
        System.clearProperty(ZallarixDNSOptions.DNS_SERVER_PROPERTY);
        server.stop();
    }

    private ZallarixDNSClient client() {
        // Every test client uses a DNS timeout of 300, so the retry tests spend little time
        // waiting for a dropped reply.
        return new ZallarixDNSClient(new ZallarixDNSOptions().setDNSTimeout(300), context);
    }

    @Test
    public void resolveAsksTheServerAndPassesIpLiteralsThrough() throws IOException {
        // The ttl is an absolute expiry in epoch seconds. It is expected at now + 600, with one
        // second of slack in case the clock crosses a second boundary during the call.
        long now = System.currentTimeMillis() / 1000;
        ZallarixDNSRecord record = client().resolve(API);
        assertEquals(Arrays.asList("127.0.0.2"), record.ips);
        assertTrue(record.ttl >= now + 600 && record.ttl <= now + 601);
        // An IP literal comes back as is and is never sent to the server, which is why the server
        // logs only API.
        assertEquals("127.0.0.9", client().resolve("127.0.0.9").ips.get(0));
        assertEquals(Arrays.asList(API), server.queries());
    }

    @Test
    public void cacheAnswersAndExpiredRecordIsRefreshedInBackground() throws Exception {
        ZallarixDNSClient client = client();
        // A ttl of 1, an epoch second long past, makes this record count as expired.
        ZallarixDNSRecord stale = new ZallarixDNSRecord();
        stale.ips.add("127.0.0.7");
        stale.ttl = 1;
        // Feeding the record through onDNSFinish puts it in the client's cache as if a lookup had
        // just finished.
        client.onDNSFinish(false, API, stale);
        // The expired record is still returned at once, while the refresh happens in the
        // background.
        assertEquals("127.0.0.7", client.resolve(API).ips.get(0));
        SharedPreferences saved = context.getSharedPreferences("STORAGE_DNS_CACHE_CELLULAR", Context.MODE_MULTI_PROCESS);
        // Polls up to 250 times, 20 ms apart (about five seconds), until the background refresh
        // has written the server's address into the cellular cache preferences.
        for (int i = 0; i < 250 && !saved.getString(API, "").contains("127.0.0.2"); i++) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.2", client.resolve(API).ips.get(0));
        // A new client starts from the records kept in SharedPreferences.
        assertEquals("127.0.0.2", client().resolve(API).ips.get(0));
        // Only one query is made in all: the background refresh. Every later answer, including the
        // one for the new client, comes from the cache.
        assertEquals(Arrays.asList(API), server.queries());
    }

    @Test
    public void eachNetworkTypeHasItsOwnCacheAndOfflineUsesEither() throws IOException {
        ZallarixDNSClient client = client();
        client.resolve(API);
        // The first resolve, made on the default network, fills the cellular cache, as the
        // preferences name in the test above shows. Switching the active network to Wi-Fi forces a
        // second query.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        client.resolve(API);
        assertEquals(Arrays.asList(API, API), server.queries());
        // With no active network the client answers from one of the caches without asking the
        // server, so the count stays at two.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("127.0.0.2", client.resolve(API).ips.get(0));
        assertEquals(2, server.queries().size());
    }

    @Test
    public void cacheKeepsTheMostRecentHostsUpToItsSize() throws IOException {
        // With a size of 1 and the false flag, resolving cdn pushes API out, so the third resolve
        // queries again, and nothing is written to the preferences.
        ZallarixDNSClient client = new ZallarixDNSClient(new ZallarixDNSOptions(1, false), context);
        client.resolve(API);
        client.resolve("cdn.game.example");
        client.resolve(API);
        assertEquals(3, server.queries().size());
        assertTrue(context.getSharedPreferences("STORAGE_DNS_CACHE_CELLULAR", Context.MODE_MULTI_PROCESS).getAll().isEmpty());
    }

    @Test
    public void resolveURLStringPutsTheIpInPlaceOfTheHost() throws IOException {
        // Only the host is replaced. Scheme, port, path and query are kept, including a query
        // value equal to a host label.
        assertEquals("https://127.0.0.3:8443/patch/list.json?host=cdn",
                client().resolveURLString("https://cdn.game.example:8443/patch/list.json?host=cdn"));
    }

    @Test
    public void unansweredQueryIsRetriedAfterTheTimeout() throws IOException {
        // The first query gets no reply, so after the timeout the client sends a second one and
        // takes its answer.
        server.dropNext(1);
        assertEquals("127.0.0.2", client().resolve(API).ips.get(0));
        assertEquals(2, server.queries().size());
    }

    @Test
    public void replyWithWrongIdIsIgnoredAndRetried() throws IOException {
        // A reply whose ID differs from the query's is discarded like a lost one, which again
        // gives two queries.
        server.wrongIdNext(1);
        assertEquals("127.0.0.2", client().resolve(API).ips.get(0));
        assertEquals(2, server.queries().size());
    }

    @Test
    public void nameWithoutAnswerFallsBackToTheSystemResolver() throws IOException {
        long now = System.currentTimeMillis() / 1000;
        ZallarixDNSRecord record = client().resolve("localhost");
        assertEquals(Arrays.asList("127.0.0.1"), record.ips);
        assertTrue(record.ttl >= now && record.ttl <= now + 1);
        assertEquals(3, server.queries().size());
        // A name unknown to both the server and the system resolver raises an IOException with a
        // message, after three more queries (six in all).
        try {
            client().resolve("nothing.game.example");
            fail("an unknown name resolved");
        } catch (IOException e) {
            assertNotNull(e.getMessage());
        }
        assertEquals(6, server.queries().size());
    }
}
