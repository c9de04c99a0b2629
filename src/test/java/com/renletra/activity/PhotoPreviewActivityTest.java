/*
 * Exercises the full-screen photo preview opened through ActivitySwitcher from a host activity,
 * both with a list of URI strings and over selector photos. One selector mode shows only committed
 * photos; the other shows picks that can be toggled and sent. Setup resets the shared
 * PhotoSelector, inserts two JPEGs into the MediaStore and loads them through AlbumManager, so
 * pictures holds the all-pictures album newest first. started() turns the host's next recorded
 * intent into a built preview and waits for the image loader, so each switch call is followed by
 * one started() call. Further tests cover saving to the gallery after a long press, closing on a
 * tap, GIF pages and very wide images.
 */
package com.renletra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.photo.Photo;
import app.res.IdRes;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;

import com.renletra.misc.AlbumManager;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {
    /**
     * Activity the preview is started from; started() finds the preview through the intents this
     * host records.
     */
    private Activity host;
    private PhotoSelector selector;
    /**
     * All-pictures album, newest first: index 0 is b (modified 200) and index 1 is a (modified
     * 100).
     */
    private List<Photo> pictures;

    @Before
    public void putPictures() throws Exception {
        WebManager.getInstance().reset();
        selector = WebManager.getInstance().getPhotoSelector();
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Pictures.put("DCIM/Camera", "a.jpg", 100, Color.RED);
        Pictures.put("DCIM/Camera", "b.jpg", 200, Color.GREEN);
        // Initialised after the inserts, as in AlbumManagerTest, so getAlbums includes both
        // pictures.
        AlbumManager.getInstance().init(host);
        // getAlbums(true) puts the all-pictures album first, so get(0) holds both pictures.
        pictures = AlbumManager.getInstance().getAlbums(true).get(0).getPhotos();
    }

    private PhotoPreviewActivity started() throws Exception {
        // Takes the next recorded intent, so each started() call consumes the intent from the
        // switch call just before it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        Pictures.settle();
        return preview;
    }

    /**
     * The pager keeps neighbouring pages as children; the child tagged current_page is the page on
     * screen, and its image view is a PhotoView.
     */
    private static PhotoView currentPhoto(Activity preview) {
        ViewPager pager = preview.findViewById(IdRes.pager);
        return pager.findViewWithTag("current_page").findViewById(IdRes.image);
    }

    @Test
    public void viewerShowsThePageImagesSavesOneToTheGalleryAndClosesOnATap() throws Exception {
        File picture = new File(host.getCacheDir(), "page.jpg");
        try (InputStream in = host.getContentResolver().openInputStream(pictures.get(0).getUri())) {
            Files.copy(in, picture.toPath());
        }
        // Opens at index 1, the file copy; the later byte comparison of the saved picture confirms
        // that page is the current one.
        ActivitySwitcher.switchToPhotoPreviewActivity(host, 1,
                new ArrayList<>(Arrays.asList(pictures.get(1).getUri().toString(), "file://" + picture)), false);
        PhotoPreviewActivity preview = started();
        assertEquals("2", ((TextView) preview.findViewById(IdRes.sum)).getText().toString());
        // When the preview is given a URI list, the pick controls under layout_photo_preview_root
        // are gone.
        assertEquals(View.GONE, preview.findViewById(IdRes.layout_photo_preview_root).getVisibility());
        PhotoView photo = currentPhoto(preview);
        assertNotNull(photo.getDrawable());

        long now = SystemClock.uptimeMillis();
        // A down event with no up, followed by one second of idling, lets the long-press timeout
        // fire and open the save menu.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(host.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(IdRes.base_buttons_menu_item_1).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Sorted by _ID descending, so the first row is the newest insert, the saved picture.
        try (Cursor saved = host.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC")) {
            // The two setup pictures plus the saved one make 3 rows.
            assertEquals(3, saved.getCount());
            saved.moveToFirst();
            // The saved file holds the same bytes as the current page's source file.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(saved.getString(0)).toPath()));
        }

        // Calls the PhotoView tap listener directly at the centre; a tap closes the preview.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void committedPhotosAreOnlyShownWhilePicksCanBeToggledAndSent() throws Exception {
        // Builds the selector state by hand: both pictures picked and committed, so both are
        // visible.
        selector.setPhotos(pictures);
        selector.select(pictures.get(0));
        selector.select(pictures.get(1));
        selector.commitSelection();
        ActivitySwitcher.switchToPhotoPreviewActivity(host, 1, 2, false);
        PhotoPreviewActivity committed = started();
        assertEquals(View.GONE, committed.findViewById(IdRes.layout_photo_preview_root).getVisibility());
        assertNotNull(currentPhoto(committed).getDrawable());

        // This preview works on the current picks, so the pick controls are visible.
        ActivitySwitcher.switchToPhotoPreviewActivity(host, 0, 1, false);
        PhotoPreviewActivity picks = started();
        assertEquals(View.VISIBLE, picks.findViewById(IdRes.layout_photo_preview_root).getVisibility());
        // Unpicks the page the preview opened on, b: selected drops to 1 while the committed
        // visible count stays 2.
        picks.findViewById(IdRes.rl_selected).performClick();
        assertEquals(1, selector.getSelectedCount());
        assertEquals(2, selector.getVisibleCount());
        // Sending commits the reduced selection, so only a stays visible, and the preview returns
        // to the web activity.
        picks.findViewById(IdRes.btn_send).performClick();
        assertEquals(1, selector.getVisibleCount());
        assertEquals(pictures.get(1), selector.getVisible().getByIndex(0));
        Intent back = shadowOf(picks).getNextStartedActivity();
        assertEquals(WithInputToolWebActivity.class.getName(), back.getComponent().getClassName());
    }

    @Test
    public void aSmallGifPlaysInTheGifViewNotTheLargeView() throws Exception {
        File gif = new File(host.getCacheDir(), "anim.gif");
        try (InputStream in = getClass().getResourceAsStream("/images/anim.gif")) {
            Files.copy(in, gif.toPath());
        }
        ActivitySwitcher.switchToPhotoPreviewActivity(host, 0, new ArrayList<>(Arrays.asList("file://" + gif)), false);
        PhotoPreviewActivity preview = started();
        View page = ((ViewPager) preview.findViewById(IdRes.pager)).findViewWithTag("current_page");
        // A GIF page uses the gif view; the PhotoView is gone and the large-image view is only
        // invisible.
        assertEquals(View.VISIBLE, page.findViewById(IdRes.gif).getVisibility());
        assertEquals(View.GONE, page.findViewById(IdRes.image).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(IdRes.large).getVisibility());
    }

    @Test
    public void aSideSwipeOverALargePictureDoesNotCloseThePreviewAsATapWould() throws Exception {
        File wide = new File(host.getCacheDir(), "wide.jpg");
        try (OutputStream out = new FileOutputStream(wide)) {
            // A 5000 by 10 pixel picture; its width is what makes the page use the large view,
            // asserted below.
            Bitmap.createBitmap(5000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ActivitySwitcher.switchToPhotoPreviewActivity(host, 0, new ArrayList<>(Arrays.asList("file://" + wide)), false);
        PhotoPreviewActivity preview = started();
        View large = ((ViewPager) preview.findViewById(IdRes.pager)).findViewWithTag("current_page").findViewById(IdRes.large);
        assertEquals(View.VISIBLE, large.getVisibility());

        long now = SystemClock.uptimeMillis();
        // Down at x 20, a move to x 200 at 50 ms, then up at 100 ms: a 180-pixel horizontal drag,
        // so the gesture must not count as a tap.
        large.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 100, 0));
        large.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
        large.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 100, 0));
        // Idles a second so any delayed tap handling would already have run before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(preview.isFinishing());
    }
}
