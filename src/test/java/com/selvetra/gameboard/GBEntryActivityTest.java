/*
 * Tests the board activity that the static OpenDYGameBoard and OpenCustomizeDYGameBoard calls
 * start from a running host activity; startedBoard() turns the started intent into a live board.
 * The checks cover the loaded page and its web settings, the loading bar, the sized landscape
 * panel and the back key against the web history. They also follow the path from the page's file
 * chooser through the photo menu, the camera permission and the camera result back to the page's
 * ValueCallback.
 */
package com.selvetra.gameboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.res.IdRes;
import app.webres.image.WebManager;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GBEntryActivityTest {
    private static final String PAGE = "http://127.0.0.1/board.html";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Before each test the static isOther is set to false and WebManager's shared state is
        // reset; the host activity is then started.
        Field isOther = GBEntryActivity.class.getDeclaredField("isOther");
        isOther.setAccessible(true);
        isOther.set(null, false);
        WebManager.getInstance().reset();
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Takes the host's next started intent, checks that it targets GBEntryActivity, and runs a
     * board built from it through setup(), which means create, start and resume.
     */
    private GBEntryActivity startedBoard() {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GBEntryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GBEntryActivity.class, started).setup().get();
    }

    /**
     * The shadow of the board's web view, which records loaded URLs, the clients and goBack calls.
     */
    private static ShadowWebView page(Activity board) {
        return shadowOf((WebView) board.findViewById(IdRes.webbroswer));
    }

    @Test
    public void openFullScreenLoadsThePageUnderAHiddenInputBarAndBackClosesIt() {
        GBEntryActivity.OpenDYGameBoard(PAGE);
        GBEntryActivity board = startedBoard();

        WebView web = board.findViewById(IdRes.webbroswer);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The board appends its own token to the default user agent.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" DyMessenger/1.3"));
        assertEquals(View.GONE, board.findViewById(IdRes.input_bar).getVisibility());
        // The loading bar stays visible until the web client's onPageFinished, which is called
        // here by hand.
        assertEquals(View.VISIBLE, board.findViewById(IdRes.loading_bar).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.GONE, board.findViewById(IdRes.loading_bar).getVisibility());

        // With no web history, back is consumed, the web view is removed from the layout and the
        // board finishes.
        assertTrue(board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(board.findViewById(IdRes.webbroswer));
        assertTrue(board.isFinishing());
    }

    @Test
    public void openCustomizedShowsASizedPanelInLandscape() {
        // The position and size are passed as floats; only the size is checked below.
        GBEntryActivity.OpenCustomizeDYGameBoard(PAGE, 10f, 20f, 300.9f, 200.5f);
        GBEntryActivity board = startedBoard();

        View web = board.findViewById(IdRes.webbroswer);
        RelativeLayout panel = (RelativeLayout) board.findViewById(IdRes.webbroswer_view).getParent();
        // The fractional sizes 300.9 and 200.5 come out as 300 and 200, with the fractions
        // dropped.
        assertEquals(300, panel.getLayoutParams().width);
        assertEquals(200, panel.getLayoutParams().height);
        // The panel's parent has a transparent background.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) ((View) panel.getParent()).getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, board.getRequestedOrientation());
        assertEquals(PAGE, shadowOf((WebView) web).getLastLoadedUrl());
    }

    @Test
    public void backKeyWalksTheWebHistoryFirst() {
        GBEntryActivity.OpenDYGameBoard(PAGE);
        GBEntryActivity board = startedBoard();
        // When the page reports history, back calls goBack once and leaves the board open.
        page(board).setCanGoBack(true);

        assertTrue(board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page(board).getGoBackInvocations());
        assertFalse(board.isFinishing());
    }

    @Test
    public void permissionAndCameraResultsReachThePagesFileInput() {
        GBEntryActivity.OpenDYGameBoard(PAGE);
        GBEntryActivity board = startedBoard();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebView web = board.findViewById(IdRes.webbroswer);
        // A one-slot array lets the anonymous callback hand back the URIs the page's file input
        // receives.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> fileInput = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };

        // the page's <input type=file>: the menu offers album and camera; the camera is taken
        page(board).getWebChromeClient().onShowFileChooser(web, fileInput, null);
        PopupWindow menu = shadowOf(board.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(IdRes.take_photo).performClick();
        // Running the looper lets the menu click make its camera permission request.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(board).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(board.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        board.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera;
        do { // after the permission request(s)
            camera = shadowOf(board).getNextStartedActivityForResult();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(camera.intent.getAction()));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(target);
        // The camera result carries no data intent, so the page is answered with the EXTRA_OUTPUT
        // URI alone, as a one-element array.
        shadowOf(board).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(1, chosen[0].length);
        assertEquals(target, chosen[0][0]);
    }
}
