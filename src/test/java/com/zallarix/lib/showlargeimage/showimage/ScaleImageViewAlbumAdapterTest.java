/*
 * Robolectric tests put a ScaleImageViewAlbumAdapter into a ViewPager inside a UnityPlayerActivity
 * and check which view each page gets and that it ends up showing the picture served by a local
 * ImageServer. Each page is a FrameLayout whose first child is the image view. Loading finishes
 * later than setAdapter, so await() keeps idling the main looper until the expected state appears.
 */
package com.zallarix.lib.showlargeimage.showimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvelor.m3a5.UnityPlayerActivity;
import com.zallarix.lib.showlargeimage.SubsamplingScaleImageView;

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
import java.util.List;
import java.util.function.BooleanSupplier;

import app.gif.loader.GifView;
import servers.ImageServer;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ScaleImageViewAlbumAdapterTest {
    /**
     * One server per test instance, started in setUp and stopped in tearDown.
     */
    private final ImageServer server = new ImageServer();
    private String base;
    private Activity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        base = server.start();
        // the image loader is the process's: set it up again for this test's application
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        pager = new ViewPager(activity);
        activity.addContentView(pager, new ViewGroup.LayoutParams(-1, -1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DefaultImageItem item(String name, final boolean small) {
        // The anonymous subclass fixes isSmallImage to the given flag, which decides which view a
        // page gets.
        DefaultImageItem item = new DefaultImageItem() {
            @Override
            public boolean isSmallImage() {
                return small;
            }
        };
        item.url = base + "/" + name;
        // localPath defaults to the same URL; the local-file test replaces it with a file path.
        item.localPath = item.url;
        // Appending System.nanoTime() gives every item a cache key no earlier test used, so
        // nothing comes from a cache they filled.
        item.cacheKey = name + System.nanoTime();
        return item;
    }

    private View imageOfPage(int index) throws InterruptedException {
        await(() -> pager.getChildCount() > index);
        // Waits until the pager has built the page, then returns child 0 of its FrameLayout; child
        // 1 is the loading spinner.
        return ((FrameLayout) pager.getChildAt(index)).getChildAt(0);
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 × 20 ms = 6 s, idling the main looper each round so results posted to it
        // run; the final assertion fails the test on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pagesShowAGifAndATiledPhotoDownloadedFromTheServer() throws Exception {
        List<ImageItem> items = new ArrayList<>(Arrays.asList(item("anim.gif", false), item("photo.png", false)));
        pager.setAdapter(new ScaleImageViewAlbumAdapter(activity, items, pager));

        GifView gif = (GifView) imageOfPage(0);
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) imageOfPage(1);
        await(() -> gif.getMovie() != null && photo.getSWidth() > 0);
        // The GIF decodes to a movie 16 pixels wide, and the PNG to a 600 × 400 source.
        assertEquals(16, gif.getMovie().width());
        assertEquals(600, photo.getSWidth());
        assertEquals(400, photo.getSHeight());
        View gifSpinner = ((FrameLayout) pager.getChildAt(0)).getChildAt(1);
        // Once the GIF has loaded, its spinner is set to GONE.
        assertEquals(View.GONE, gifSpinner.getVisibility());
    }

    @Test
    public void aLocalPhotoWithNoCachedBitmapStillGetsItsImage() throws Exception {
        File file = new File(activity.getFilesDir(), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/images/photo.png")) {
            // The PNG from the test resources is copied into app storage, and localPath below
            // points at that copy.
            Files.copy(in, file.toPath());
        }
        DefaultImageItem local = item("photo.png", false);
        local.localPath = file.getPath();
        pager.setAdapter(new ScaleImageViewAlbumAdapter(activity, new ArrayList<>(Arrays.asList(local)), pager));

        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) imageOfPage(0);
        await(() -> photo.getSWidth() > 0);
        // The local copy is still decoded to its 600-pixel width.
        assertEquals(600, photo.getSWidth());
    }

    @Test
    public void aSmallImageGoesIntoAPhotoView() throws Exception {
        List<ImageItem> items = new ArrayList<>(Arrays.asList(item("photo.png", true)));
        pager.setAdapter(new ScaleImageViewAlbumAdapter(activity, items, pager));

        // A small image goes into a PhotoView rather than the tiled view.
        PhotoView photo = (PhotoView) imageOfPage(0);
        await(() -> photo.getDrawable() != null);
        assertEquals(600, photo.getDrawable().getIntrinsicWidth());
        // The server saw exactly one request, for the image's path.
        assertEquals(Arrays.asList("/photo.png"), server.requests());
    }
}
