/*
 * Walks the photo picker screens with Robolectric. ActivitySwitcher opens PhotoAlbumActivity from
 * a host, an album row opens PhotoSelectActivity, grid checkboxes pick pictures and the send
 * button ends the pick. Without a callback, send returns to WithInputToolWebActivity with the
 * picks committed to WebManager's PhotoSelector. With a callback, the callback gets content URI
 * strings, both screens finish and nothing stays committed. Before each test the selector is reset
 * and three pictures are put into two albums.
 */
package com.renletra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import app.res.IdRes;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;

import com.renletra.misc.OnWebViewSelectBitmapCallBack;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {
    private Activity host;
    private PhotoSelector selector;
    private Uri camera1, camera2, shot;

    @Before
    public void putPictures() throws Exception {
        // WebManager is a singleton; reset clears picks left by other tests.
        WebManager.getInstance().reset();
        selector = WebManager.getInstance().getPhotoSelector();
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The album screens read the device's pictures, so read permission is granted first.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two pictures in DCIM/Camera and one in Pictures/Shots give the album rows all, DCIM and
        // Pictures.
        camera1 = Pictures.put("DCIM/Camera", "a.jpg", 100, Color.RED);
        camera2 = Pictures.put("DCIM/Camera", "b.jpg", 300, Color.GREEN);
        shot = Pictures.put("Pictures/Shots", "c.jpg", 200, Color.BLUE);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent that from started, checks its target class, then builds that activity
        // from it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Album list (rows: all pictures, DCIM, Pictures), the album at this row, its grid with these cells checked. */
    private PhotoSelectActivity pick(PhotoAlbumActivity album, int row, int... cells) {
        ListView albums = album.findViewById(IdRes.album_list);
        albums.getAdapter().getView(row, null, albums).performClick();
        PhotoSelectActivity select = next(album, PhotoSelectActivity.class);
        GridView grid = select.findViewById(IdRes.photo_select_pull);
        for (int cell : cells) {
            // Each click toggles the checkbox in that grid cell.
            grid.getAdapter().getView(cell, null, grid).findViewById(IdRes.checkbox_select_item).performClick();
        }
        return select;
    }

    @Test
    public void sendGoesBackToTheWebPageWithThePicksCommitted() {
        ActivitySwitcher.switchToPhotoAlbumActivity(host, 9, false);
        // Row 1 is DCIM; cells 0 and 1 pick both camera pictures.
        PhotoSelectActivity select = pick(next(host, PhotoAlbumActivity.class), 1, 0, 1);
        select.findViewById(IdRes.btn_send).performClick();

        Intent back = shadowOf(select).getNextStartedActivity();
        assertEquals(WithInputToolWebActivity.class.getName(), back.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Both flags must be set so the existing web page is brought back instead of a new one
        // being stacked.
        assertEquals(flags, back.getFlags() & flags);
        assertTrue(back.getBooleanExtra("key_photo", false));
        assertEquals(2, selector.getVisibleCount());
        // b.jpg (put with 300) comes before a.jpg (100), matching the order of grid cells 0 and 1.
        assertEquals(camera2, selector.getVisible().getByIndex(0).getUri());
        assertEquals(camera1, selector.getVisible().getByIndex(1).getUri());
    }

    @Test
    public void withACallbackSendHandsItTheContentUrisAndClosesTheScreens() {
        final List<String> chosen = new ArrayList<>();
        ActivitySwitcher.switchToPhotoAlbumActivity(host, new OnWebViewSelectBitmapCallBack() {
            @Override
            public void callBack(List<String> bitmapFiles) {
                chosen.addAll(bitmapFiles);
            }
        }, 2);
        PhotoAlbumActivity album = next(host, PhotoAlbumActivity.class);
        // Row 2 is Pictures/Shots, and cell 0 is its only picture.
        PhotoSelectActivity select = pick(album, 2, 0);
        select.findViewById(IdRes.btn_send).performClick();

        assertEquals(Arrays.asList(shot.toString()), chosen);
        assertTrue(select.isFinishing());
        assertTrue(album.isFinishing());
        // The callback path leaves nothing committed in the selector.
        assertEquals(0, selector.getVisibleCount());
    }
}
