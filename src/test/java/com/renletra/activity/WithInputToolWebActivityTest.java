/*
 * Tests the web activity that wraps a page with a native reply bar. Page scripts call JSKit bridge
 * objects by name, and the activity answers by loading javascript: URLs. Setup resets the shared
 * PhotoSelector, grants storage and camera, mounts external storage and starts the activity
 * through ActivitySwitcher from a host activity. The close callback it passes counts its calls in
 * closed. The tests cover the reply with text and committed photos, taking a photo from the tool
 * grid, the page's file input answered from a popup menu, and the outer mode's retry area and
 * layout.
 */
package com.renletra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import app.res.IdRes;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;

import com.renletra.misc.AlbumManager;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.widget.JSKit;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WithInputToolWebActivityTest {
    /**
     * Robolectric's WebView only records loads, so this URL is never fetched.
     */
    private static final String PAGE = "http://127.0.0.1/page.html";

    /**
     * A one-element array lets the anonymous close callback count how many times it ran.
     */
    private final int[] closed = new int[1];
    private WithInputToolWebActivity web;
    /**
     * WebView shadow that exposes the registered bridge objects, the clients and the last loaded
     * URL.
     */
    private ShadowWebView page;
    private PhotoSelector selector;
    private Activity host;

    @Before
    public void openThePage() {
        WebManager.getInstance().reset();
        selector = WebManager.getInstance().getPhotoSelector();
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Records the start on the host; open() then builds the activity from that recorded
        // intent.
        ActivitySwitcher.switchToWithInputWebActivity(host, PAGE, new OnWebViewCloseCallBack() {
            @Override
            public void callBack() {
                closed[0]++;
            }
        }, ActivitySwitcher.ENTER_PATTERN_INNER);
        open(host);
    }

    private void open(Activity host) {
        // Needs a switch call on the host just before, since it consumes the host's next started
        // intent.
        web = Robolectric.buildActivity(WithInputToolWebActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        page = shadowOf((WebView) web.findViewById(IdRes.webbroswer));
    }

    /** What the page's script does: call a bridge object; the call arrives on the UI thread. */
    private void command(String name, String json) {
        ((JSKit) page.getJavascriptInterface(name)).onCall(json);
        // Runs the work the bridge posted to the main looper, so assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageGetsTheReplyWithTextAndPhotosAndCloseAllEndsTheScreens() throws Exception {
        // Setup already loaded PAGE; the input bar stays gone until the page asks for a reply.
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(IdRes.input_bar).getVisibility());
        // A reply request with images allowed shows the input bar.
        command("replyweb2c", "{\"disableImg\":false}");
        assertEquals(View.VISIBLE, web.findViewById(IdRes.input_bar).getVisibility());
        Uri picture = Pictures.put("DCIM/Camera", "a.jpg", 100, Color.RED);
        AlbumManager.getInstance().init(web);
        // Commits one pick into the shared selector, the state the photo picker leaves after a
        // send.
        selector.select(AlbumManager.getInstance().getAlbums(false).get(0).getPhotos().get(0));
        selector.commitSelection();
        // the picker's send brings the page back with its photo panel open
        web.onNewIntent(new Intent().putExtra("key_photo", true));
        shadowOf(Looper.getMainLooper()).idle();
        // The strip is the first child of the function panel; its 2 children are the committed
        // photo and the add cell.
        ViewGroup strip = (ViewGroup) ((ViewGroup) web.findViewById(IdRes.function)).getChildAt(0);
        assertEquals(2, strip.getChildCount());

        ((TextView) web.findViewById(IdRes.edit_msg)).setText("a \"reply\"");
        web.findViewById(IdRes.send).performClick();
        // The reply arrives late, so this polls up to 300 times at 10 ms (about 3 s) until a
        // javascript: URL is loaded.
        for (int i = 0; i < 300 && !page.getLastLoadedUrl().startsWith("javascript:"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String sent = page.getLastLoadedUrl();
        assertTrue(sent, sent.startsWith("javascript:replyc2web(\"") && sent.endsWith("\")"));
        // The argument is a JSON string literal: JSONTokener unquotes it, then it is parsed as the
        // reply object, and the quotes in the text survive both levels of escaping.
        String json = (String) new JSONTokener(sent.substring("javascript:replyc2web(".length(), sent.length() - 1)).nextValue();
        JSONObject reply = new JSONObject(json);
        assertEquals("a \"reply\"", reply.getString("content"));
        // Each photo is sent as a base64 JPEG data URL.
        assertTrue(reply.getJSONArray("images").getString(0).startsWith("data:image/jpeg;base64,/9j/"));
        // Sending clears the committed photos, and after the next idle only the add cell is left
        // in the strip.
        assertEquals(0, selector.getVisibleCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, strip.getChildCount()); // the "add" cell

        // A close-all request finishes the activity and runs the close callback exactly once.
        command("closeallweb2c", "{}");
        assertTrue(web.isFinishing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void photoTakenFromThePhotoMenuGoesInTheStrip() throws Exception {
        command("replyweb2c", "{\"disableImg\":false}");
        // Opens the tool panel; its grid's first item brings up the photo menu, whose first entry
        // starts the camera.
        web.findViewById(IdRes.tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) web.findViewById(IdRes.grid)).performItemClick(null, 0, 0);
        shadowOf(web.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(IdRes.base_buttons_menu_item_1).performClick();
        // The camera is started for a result, with EXTRA_OUTPUT naming the URI it must write into.
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a picture where a camera app would, before the result is delivered.
        Pictures.write(target, Color.GREEN);
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The taken photo is committed at once, so it is visible and shows in the strip beside the
        // add cell.
        assertEquals(1, selector.getVisibleCount());
        assertEquals(target, selector.getVisible().getByIndex(0).getUri());
        ViewGroup strip = (ViewGroup) ((ViewGroup) web.findViewById(IdRes.function)).getChildAt(0);
        assertEquals(2, strip.getChildCount()); // the photo and the "add" cell
    }

    @Test
    public void fileInputGetsThePickedPictureOrNothingWhenTheMenuIsDismissed() throws Exception {
        // Holder the callback writes into; null means the chooser ended with nothing chosen.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        WebView view = (WebView) web.findViewById(IdRes.webbroswer);
        // Returning true means the activity takes on the chooser and must answer through the
        // callback.
        assertTrue(page.getWebChromeClient().onShowFileChooser(view, input, null));
        shadowOf(web.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.photo_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picture = Pictures.put("DCIM/Camera", "a.jpg", 100, Color.RED);
        // The picked content URI comes back to the page as a file URI whose path ends in .jpg, not
        // as the content URI.
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(1, chosen[0].length);
        assertEquals("file", chosen[0][0].getScheme());
        assertTrue(chosen[0][0].getPath().endsWith(".jpg"));

        // A second chooser whose menu is dismissed without a choice answers with null.
        page.getWebChromeClient().onShowFileChooser(view, input, null);
        shadowOf(web.getApplication()).getLatestPopupWindow().dismiss();
        assertNull(chosen[0]);
    }

    @Test
    public void fileInputIsAnsweredWithNothingWhenTheCameraIsDenied() {
        shadowOf(web.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        final List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> input = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        };
        page.getWebChromeClient().onShowFileChooser((WebView) web.findViewById(IdRes.webbroswer), input, null);
        shadowOf(web.getApplication()).getLatestPopupWindow().getContentView().findViewById(IdRes.take_photo).performClick();
        // Denies the camera request by hand; the page's file input must still get exactly one
        // answer, null, so it is not left waiting.
        int request = shadowOf(web).getLastRequestedPermission().requestCode;
        web.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void outerModeShowsTheRetryAreaOnAnErrorThenTheLoadedPageBelowTheBackAndCloseControls() {
        // Starts a second screen in outer mode and rebuilds web and page from it.
        ActivitySwitcher.switchToWithInputWebActivity(host, PAGE, ActivitySwitcher.ENTER_PATTERN_OUTER);
        open(host);
        WebView view = (WebView) web.findViewById(IdRes.webbroswer);
        View loadingBar = web.findViewById(IdRes.loading_bar);
        // The window height is the reference for the layout checks below.
        int height = web.getWindow().getDecorView().getHeight();
        // Simulates a refused connection for PAGE.
        page.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", PAGE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.findViewById(IdRes.tv_refresh).isShown());
        // The retry area fills more than half the window.
        assertTrue(web.findViewById(IdRes.rl_refresh).getHeight() > height / 2);

        // Delivers a page load's success callbacks before the retry is clicked.
        page.performSuccessfulPageLoadClientCallbacks();
        web.findViewById(IdRes.tv_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PAGE, page.getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(IdRes.rl_refresh).getVisibility());
        // After the load, the retry area is gone, the progress bar is hidden and the back and
        // close controls show.
        assertEquals(View.INVISIBLE, web.findViewById(IdRes.loading_progressbar).getVisibility());
        assertTrue(web.findViewById(IdRes.loading_back).isShown() && web.findViewById(IdRes.loading_close).isShown());
        // Robolectric's WebView takes no frame, but its measure shows the room the layout gives it: below the bar.
        assertTrue(view.isShown());
        assertTrue(view.getMeasuredHeight() > height / 2);
        // The bar's bottom plus the WebView's measured height fits inside the window, so the page
        // sits below the bar.
        assertTrue(loadingBar.getBottom() + view.getMeasuredHeight() <= height);
    }
}
