/*
 * Exercises the board's input bar after the page's show-input call. The tests cover sending typed
 * text to the page, inserting a tapped emoticon as an image span and previewing one on long press,
 * and taking a photo through the tool grid, its popup menu, the camera permission and the camera
 * result. Each test builds a fresh board from the host's started intent, with the shared
 * WebManager and EmoticonPool state cleared first. Taps drain the main looper so that posted work
 * has run before anything is checked.
 */
package com.renletra.widget.bar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.emoticon.EmoticonPool;
import app.res.IdRes;
import app.webres.image.WebManager;

import com.renletra.view.ForumView;
import com.renletra.widget.HorizontalListView;
import com.selvetra.gameboard.GBEntryActivity;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class InputFootBarTest {
    private GBEntryActivity board;
    private TextView edit;

    @Before
    public void openBoardWithItsInputBar() throws Exception {
        Field fullScreenOnly = GBEntryActivity.class.getDeclaredField("isOther");
        fullScreenOnly.setAccessible(true);
        fullScreenOnly.set(null, false);
        // Shared singletons are cleared so that photos or emoticons from an earlier test are not
        // seen here.
        WebManager.getInstance().reset();
        EmoticonPool.instance = null;
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GBEntryActivity.OpenDYGameBoard("http://127.0.0.1/board.html");
        board = Robolectric.buildActivity(GBEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // mForumView is read with get(null), so it is a static field of the activity.
        Field field = GBEntryActivity.class.getDeclaredField("mForumView");
        field.setAccessible(true);
        // what the page's show-input command runs
        ((ForumView) field.get(null)).showInputTool(false, false, false);
        edit = board.findViewById(IdRes.edit_msg);
    }

    /**
     * Clicks the view, then runs whatever the click posted to the main looper.
     */
    private void tap(int id) {
        board.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendHandsTheTextToThePageAndClearsTheBox() throws Exception {
        assertEquals(View.VISIBLE, board.findViewById(IdRes.input_bar).getVisibility());
        edit.setText("hello board");
        tap(IdRes.send);

        WebView web = board.findViewById(IdRes.webbroswer);
        // The send reaches the web view later rather than at once. This polls up to 500 times, 10
        // ms apart (about five seconds), until the last loaded URL is the page call, which begins
        // with "('".
        for (int i = 0; i < 500 && !shadowOf(web).getLastLoadedUrl().startsWith("('"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page receives a JSON object with an empty images list and the box's text as content.
        assertEquals("('{\"images\":[],\"content\":\"hello board\"}')", shadowOf(web).getLastLoadedUrl());
        // A successful send also empties the box.
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void tappedEmoticonGoesInAsItsImageAndLongPressPreviewsIt() {
        edit.setText("hi");
        tap(IdRes.face);
        GridView faces = board.findViewById(IdRes.grid);
        // Clicking cell 0 of the face grid inserts the tag "[face01]" ahead of "hi".
        faces.performItemClick(null, 0, 0);

        Editable text = edit.getEditableText();
        assertEquals("[face01]hi", text.toString());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        // A single ImageSpan covers exactly the eight characters of "[face01]", from offset 0 to
        // 8.
        assertEquals(8, text.getSpanEnd(spans[0]));

        AdapterView.OnItemLongClickListener longPress = faces.getOnItemLongClickListener();
        // A long press on cell 1 shows the preview with that face's sign. Lifting the finger on
        // the grid (ACTION_UP) hides the preview again.
        longPress.onItemLongClick(faces, faces.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, board.findViewById(IdRes.rl_face_preview).getVisibility());
        assertEquals("face02", ((TextView) board.findViewById(IdRes.tv_face_sign)).getText().toString());
        faces.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.GONE, board.findViewById(IdRes.rl_face_preview).getVisibility());
    }

    @Test
    public void photoToolTakesAPictureThatTheStripThenShows() {
        // External storage is reported as mounted before the photo tool is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(IdRes.tool);
        GridView tools = board.findViewById(IdRes.grid);
        // The tool grid holds two tools, and the first one is labelled as the photo tool.
        assertEquals(2, tools.getAdapter().getCount());
        View photoTool = tools.getAdapter().getView(0, null, tools);
        assertEquals("照片", ((TextView) photoTool.findViewById(IdRes.name)).getText().toString());

        // no photo yet: the photo tool opens the camera/album menu; its first row takes a picture
        tools.performItemClick(null, 0, 0);
        // The menu is read from the latest popup window that the application shadow recorded.
        View menu = shadowOf(board.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(IdRes.base_buttons_menu_item_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the menu's own controller asked; the host forwards the answer to the board's controller
        ShadowActivity.PermissionsRequest request = shadowOf(board).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(board.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        board.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera;
        // The for-result queue can hold earlier entries such as the permission request, so it is
        // drained until the image-capture intent comes up.
        do {
            camera = shadowOf(board).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        assertEquals(1, camera.requestCode);
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // RESULT_OK for the capture with no data intent is enough: the photo selector then holds
        // one visible photo, and its URI is the EXTRA_OUTPUT target given to the camera.
        shadowOf(board).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WebManager.getInstance().getPhotoSelector().getVisibleCount());
        assertEquals(target, WebManager.getInstance().getPhotoSelector().getVisible().getByIndex(0).getUri());
        HorizontalListView strip = (HorizontalListView) ((ViewGroup) board.findViewById(IdRes.function)).getChildAt(0);
        assertEquals(2, strip.getChildCount()); // the picture and the "add" cell
        // Send becomes clickable with only the photo, because the text box is empty in this test.
        assertTrue(board.findViewById(IdRes.send).isClickable());
    }
}
