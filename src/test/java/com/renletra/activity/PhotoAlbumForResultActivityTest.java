/*
 * Drives the photo picker flow under Robolectric: the album list, the photo grid the list starts
 * for a result, and the preview the grid starts, all sharing the one PhotoSelector that WebManager
 * holds. The system never launches these activities here: each test reads the intent an activity
 * recorded, builds the next activity from it, and hands results back with receiveResult in
 * back-stack order. The assertions tell two sets apart. Selected photos are the picks in progress,
 * while visible photos only change when a send commits the picks.
 */
package com.renletra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.res.IdRes;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;

import com.renletra.widget.PhotoChannelMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumForResultActivityTest {
    /**
     * Robolectric's application; its shadow grants or denies permissions and holds the latest
     * popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PhotoSelector selector;
    /**
     * URIs of the two Camera folder pictures, modified at 100 and 300; the commit order and the
     * camera test are checked against them.
     */
    private Uri older, newest;
    /**
     * Set by openGrid and kept so a test can later feed the grid's result back to this same list.
     */
    private PhotoAlbumForResultActivity album;
    private ShadowActivity.IntentForResult gridStart;

    @Before
    public void putPictures() throws Exception {
        // Reset first so the selector fetched next starts with no picks or committed photos left
        // by an earlier test.
        WebManager.getInstance().reset();
        selector = WebManager.getInstance().getPhotoSelector();
        // Granted before any album list is built; withoutStorageAccessTheListCloses shows the path
        // taken when it is denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Modified at 100, 300 and 200, the three pictures sort newest first as b, c, a in the
        // all-pictures album, so grid positions 0, 1 and 2 are b, c and a.
        older = Pictures.put("DCIM/Camera", "a.jpg", 100, Color.RED);
        newest = Pictures.put("DCIM/Camera", "b.jpg", 300, Color.GREEN);
        Pictures.put("Pictures/Shots", "c.jpg", 200, Color.BLUE);
    }

    /** The album list as ForumView opens it for the page (code 4), then its first album: all pictures. */
    private PhotoSelectForResultActivity openGrid(int max) {
        // max_num caps how many photos may be picked, and code 4 is the request code the list must
        // reuse when it starts the grid, asserted below.
        Intent open = new Intent(app, PhotoAlbumForResultActivity.class).putExtra("max_num", max).putExtra("code", 4);
        // setup() runs the lifecycle through resume, so the list's adapter is filled before the
        // test reads it.
        album = Robolectric.buildActivity(PhotoAlbumForResultActivity.class, open).setup().get();
        ListView albums = album.findViewById(IdRes.album_list);
        // The row built by the adapter carries its own click listener, which starts the grid for a
        // result.
        albums.getAdapter().getView(0, null, albums).performClick();
        // The started intent and request code are recorded instead of launched; they are kept to
        // build the grid and to return its result later.
        gridStart = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(4, gridStart.requestCode);
        // Builds the grid from the exact intent the list started it with.
        return Robolectric.buildActivity(PhotoSelectForResultActivity.class, gridStart.intent).setup().get();
    }

    /**
     * Clicks the checkbox in the adapter's view for a grid position, which picks that photo in the
     * shared selector, subject to the max_num limit.
     */
    private static void check(PhotoSelectForResultActivity select, int position) {
        GridView grid = select.findViewById(IdRes.photo_select_pull);
        grid.getAdapter().getView(position, null, grid).findViewById(IdRes.checkbox_select_item).performClick();
    }

    @Test
    public void picksPreviewedAndSentComeBackCommitted() throws Exception {
        PhotoSelectForResultActivity select = openGrid(9);
        check(select, 0);
        check(select, 2);
        // The two picks show as a count on the preview label, but nothing is committed yet, so the
        // visible count stays 0.
        assertEquals("预览(2)", ((TextView) select.findViewById(IdRes.btn_preview)).getText().toString());
        assertEquals(0, selector.getVisibleCount());

        select.findViewById(IdRes.btn_preview).performClick();
        ShadowActivity.IntentForResult previewStart = shadowOf(select).getNextStartedActivityForResult();
        PhotoPreviewForResultActivity preview = Robolectric.buildActivity(PhotoPreviewForResultActivity.class,
                previewStart.intent).setup().get();
        // Lets the image loader's background work reach the main thread before the image view is
        // checked.
        Pictures.settle();
        // The preview pages through the two picks only, not the three album pictures.
        assertEquals("2", ((TextView) preview.findViewById(IdRes.sum)).getText().toString());
        assertNotNull(((ImageView) preview.findViewById(IdRes.image)).getDrawable());
        assertEquals(View.INVISIBLE, preview.findViewById(IdRes.error).getVisibility());
        preview.findViewById(IdRes.btn_send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // the result goes back through the grid and the album list, each closing
        shadowOf(select).receiveResult(previewStart.intent, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        // Forwards whatever result code the grid set, so the list sees what the grid decided.
        shadowOf(album).receiveResult(gridStart.intent, shadowOf(select).getResultCode(), null);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(2, selector.getVisibleCount());
        // Commit keeps grid order: position 0 (b, modified 300) before position 2 (a, modified
        // 100).
        assertEquals(newest, selector.getVisible().getByIndex(0).getUri());
        assertEquals(older, selector.getVisible().getByIndex(1).getUri());
    }

    @Test
    public void aPickOverTheLimitIsRefused() {
        PhotoSelectForResultActivity select = openGrid(2);
        check(select, 0);
        check(select, 1);
        check(select, 2);
        // With a limit of 2, the third check is refused: the selection stays at 2, a toast names
        // the limit and the send label keeps the count 2.
        assertEquals(2, selector.getSelectedCount());
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(2)", ((TextView) select.findViewById(IdRes.btn_send)).getText().toString());
    }

    @Test
    public void cancelledPicksStayUncommittedAndTheCameraDropsThem() {
        PhotoSelectForResultActivity select = openGrid(9);
        check(select, 0);
        // Sending straight from the grid, without the preview, commits the single pick b.
        select.findViewById(IdRes.btn_send).performClick();
        assertEquals(1, selector.getVisibleCount());

        // The second pass still holds b as selected; checking position 1 (c) raises the selection
        // to 2.
        select = openGrid(9);
        check(select, 1);
        // right_button_1 leaves the grid with RESULT_CANCELED.
        select.findViewById(IdRes.right_button_1).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        shadowOf(album).receiveResult(gridStart.intent, Activity.RESULT_CANCELED, null);
        assertFalse(album.isFinishing()); // the list stays for another album
        // The cancelled pick c stays selected but does not join the committed, visible set.
        assertEquals(2, selector.getSelectedCount());
        assertEquals(1, selector.getVisibleCount());

        // taking a photo starts from the committed photos
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Opens the photo channel popup on the list's window; its first item is the camera entry.
        PhotoChannelMenu.create(album, album.getWindow().getDecorView(), null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(IdRes.base_buttons_menu_item_1).performClick();
        // Only the committed b, the newest picture, is left selected: the uncommitted c has been
        // dropped.
        assertEquals(1, selector.getSelectedCount());
        assertEquals(newest, selector.getSelected().getByIndex(0).getUri());
    }

    @Test
    public void withoutStorageAccessTheListCloses() {
        // With storage denied, the list asks for it during setup; the request is answered by hand
        // with -1, a denial, because Robolectric shows no dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        album = Robolectric.buildActivity(PhotoAlbumForResultActivity.class,
                new Intent(app, PhotoAlbumForResultActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(album).getLastRequestedPermission();
        album.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals("没有存储权限", ShadowToast.getTextOfLatestToast());
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(album).getResultCode());
    }
}
