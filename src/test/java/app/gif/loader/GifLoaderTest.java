/*
 * Exercises GifLoader.showGif against a local ImageServer serving a 16×16 GIF. It checks that one
 * download is shared by concurrent requests for a key and that callbacks come on the UI thread.
 * Memory, a "folder#name" local file and the download cache are each used instead of the network.
 * A failed download doesn't block a later attempt. Callbacks are logged as strings and compared in
 * order, and the server's request list shows which lookups reached the network.
 */
package app.gif.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Movie;
import android.os.Looper;
import android.view.View;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.gif.cache.GifCache;
import app.gif.storage.StorageDirs;
import servers.ImageServer;

@RunWith(RobolectricTestRunner.class)
public class GifLoaderTest {
    private final ImageServer server = new ImageServer();
    /**
     * Synchronized because callbacks may be added from loader threads while the test thread reads
     * the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final MovieCallback callback = new MovieCallback() {
        @Override
        public void onMovieLoaded(String key, String cachekey, Movie movie) {
            // Adds " on ui" only when called on the main looper, so the expected strings also
            // check the thread.
            events.add("loaded " + key + " " + movie.width() + "x" + movie.height() + (Looper.myLooper() == Looper.getMainLooper() ? " on ui" : ""));
        }

        @Override
        public void onLoadFailed(String key, String cachekey) {
            events.add("failed " + key);
        }
    };
    private String base;
    private String key;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        base = server.start();
        // movies stay in the process's cache: each test has keys of its own
        key = "gif" + System.nanoTime();
        // A started activity supplies the context for the GifViews and the application for
        // GifCache.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GifCache.getInstance().init(activity.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Up to 300 rounds of 20 ms, idling the main looper each time so posted callbacks run; the
        // count must then match exactly, so an extra callback fails too.
        for (int i = 0; i < 300 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, events.size());
    }

    @Test
    public void downloadsTheGifOnceAndHandsTheMovieToTheCallbackOnTheUiThread() throws Exception {
        GifView view = new GifView(activity);
        View spinner = new View(activity);
        spinner.setVisibility(View.GONE);
        GifLoader.showGif(view, spinner, key, base + "/anim.gif", callback);
        // a second view asks while the first load runs: it is called back from the same download
        GifLoader.showGif(new GifView(activity), spinner, key, base + "/anim.gif", callback);
        // The spinner is shown while the download runs.
        assertEquals(View.VISIBLE, spinner.getVisibility());

        awaitEvents(2);
        assertEquals("loaded " + key + " 16x16 on ui", events.get(0));
        assertEquals("loaded " + key + " 16x16 on ui", events.get(1));
        // Only one request despite two showGif calls.
        assertEquals(Arrays.asList("/anim.gif"), server.requests());
        // The download is kept at the url's cache path, which later lookups for the same url read.
        assertTrue(new File(GifLoader.getCachePath(base + "/anim.gif")).isFile());
    }

    @Test
    public void memoryThenLocalPathThenCachedFileComeBeforeADownload() throws Exception {
        GifLoader.showGif(new GifView(activity), null, key, base + "/anim.gif", callback);
        awaitEvents(1);

        // in memory: straight into the view, no callback
        GifView view = new GifView(activity);
        View spinner = new View(activity);
        GifLoader.showGif(view, spinner, key, base + "/anim.gif", callback);
        assertNotNull(view.getMovie());
        // A movie already in memory also hides the spinner.
        assertEquals(View.GONE, spinner.getVisibility());

        // another key for the same url: the file downloaded before
        GifLoader.showGif(view, null, key + "b", base + "/anim.gif", callback);
        // Waiting for two events confirms the memory hit above added none.
        awaitEvents(2);
        assertEquals("loaded " + key + "b 16x16 on ui", events.get(1));

        // "folder#name": the file <root>.folder/name.gif, whatever the url
        File local = new File(StorageDirs.getRootDir() + ".emo/" + key + ".gif");
        local.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/images/anim.gif")) {
            Files.copy(in, local.toPath());
        }
        // The server has no other.gif, so success shows that the local file was read.
        GifLoader.showGif(view, null, "emo#" + key, base + "/other.gif", callback);
        awaitEvents(3);
        assertEquals("loaded emo#" + key + " 16x16 on ui", events.get(2));

        // Three loads, one network request.
        assertEquals(Arrays.asList("/anim.gif"), server.requests());
    }

    @Test
    public void aFailedDownloadIsReportedAndTheKeyCanLoadAgain() throws Exception {
        GifLoader.showGif(new GifView(activity), null, key, base + "/missing.gif", callback);
        awaitEvents(1);
        // The same key is asked for again after failing; a second request shows the failure was
        // neither cached nor left pending.
        GifLoader.showGif(new GifView(activity), null, key, base + "/missing.gif", callback);
        awaitEvents(2);
        assertEquals(Arrays.asList("failed " + key, "failed " + key), events);
        assertEquals(Arrays.asList("/missing.gif", "/missing.gif"), server.requests());
    }
}
