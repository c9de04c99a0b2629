/*
 * Drives the forum web view inside the game board activity under Robolectric. Before each test, a
 * host UnityPlayerActivity starts the board, and the board is built from that started intent. The
 * test then reaches the static ForumView and its WebView. The tests cover three paths: a page
 * command arriving off the UI thread that opens the photo album for a reply, a file pick answered
 * without a Uri, and a reply that carries the text and the committed photos to the page as an
 * escaped JSON literal.
 */
package com.renletra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.photo.Photo;
import app.res.IdRes;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;

import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.widget.JSKit;
import com.selvetra.gameboard.GBEntryActivity;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ForumViewTest {
    private GBEntryActivity board;
    private ForumView forumView;
    private WebView web;

    @Before
    public void openBoard() throws Exception {
        Field fullScreenOnly = GBEntryActivity.class.getDeclaredField("isOther");
        fullScreenOnly.setAccessible(true);
        fullScreenOnly.set(null, false);
        WebManager.getInstance().reset();
        // OpenDYGameBoard starts the board from the running host. The test builds GBEntryActivity
        // from exactly that started intent, so the board receives the URL it was given.
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GBEntryActivity.OpenDYGameBoard("http://127.0.0.1/board.html");
        board = Robolectric.buildActivity(GBEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // mForumView is static, hence get(null).
        Field field = GBEntryActivity.class.getDeclaredField("mForumView");
        field.setAccessible(true);
        forumView = (ForumView) field.get(null);
        web = board.findViewById(IdRes.webbroswer);
    }

    @Test
    public void pageCommandRunsOnTheUiThreadAndOpensTheAlbumForTheReply() throws Exception {
        // the interface name is blank, so the bridge objects all go under "" and the last one, the album request, stays
        final JSKit kit = (JSKit) shadowOf(web).getJavascriptInterface(ForumView.FUNCTION_PARAM_TO_WEB);
        // Empties the queue of results-requesting starts, so the next one read can only come from
        // onCall.
        while (shadowOf(board).getNextStartedActivityForResult() != null) {
            // drop the board's own start
        }
        // onCall runs on a plain thread, as WebView's JavaScript bridge calls do. After join,
        // nothing has been started yet, because the album start only runs once the main looper is
        // idled.
        Thread javaBridge = new Thread(new Runnable() {
            @Override
            public void run() {
                // maxSelectNum 3 comes back below as the max_num extra.
                kit.onCall("{\"maxSelectNum\":3,\"isEditMode\":0}");
            }
        });
        javaBridge.start();
        javaBridge.join();
        assertNull(shadowOf(board).getNextStartedActivityForResult());

        // Runs what onCall posted to the main thread, which starts the album for result.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult album = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumForResultActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(ForumView.FILE_CHOOSE_REPLY_CODE, album.requestCode);
        assertEquals(3, album.intent.getIntExtra("max_num", 0));
        assertEquals(ForumView.FILE_CHOOSE_REPLY_CODE, album.intent.getIntExtra("code", 0));
    }

    @Test
    public void filePickAnsweredWithoutAUriGivesThePageNull() throws Exception {
        // Starts as Uri.EMPTY rather than null, so a null afterwards proves the callback was
        // called with null.
        final Uri[] picked = {Uri.EMPTY};
        ValueCallback<Uri> page = value -> picked[0] = value;
        Object chrome = shadowOf(web).getWebChromeClient();
        // Called by reflection on the chrome client's concrete class, with the single
        // ValueCallback<Uri> parameter.
        chrome.getClass().getMethod("openFileChooser", ValueCallback.class).invoke(chrome, page);
        // The result Intent has no data Uri. onActResultWebView claims this request code and hands
        // the page null.
        assertTrue(forumView.onActResultWebView(ForumView.FILE_CHOOSE_RESULT_CODE, Activity.RESULT_OK, new Intent()));
        assertNull(picked[0]);
    }

    @Test
    public void replyCarriesTheTextAndTheCommittedPhotosThenClearsThem() throws Exception {
        // A real 40x30 PNG behind a content Uri gives the reply image bytes to read.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(board.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        Photo photo = new Photo();
        photo.setKey("/sdcard/DCIM/p7.jpg");
        photo.setDisplayName("7");
        photo.setUri(uri);
        PhotoSelector selector = WebManager.getInstance().getPhotoSelector();
        // The photo is selected and then committed. After sending, getVisibleCount drops to 0.
        selector.select(photo);
        selector.commitSelection();

        // An apostrophe, a backslash and double quotes must survive two layers of escaping: JSON
        // first, then the single-quoted JavaScript literal.
        String text = "it's a \\ \"test\"";
        forumView.sendMsgToWeb(text);

        // The last loaded URL has the form ('...'). The two characters at each end are stripped to
        // get the literal.
        String sent = shadowOf(web).getLastLoadedUrl();
        assertTrue(sent, sent.startsWith("('") && sent.endsWith("')"));
        String literal = sent.substring(2, sent.length() - 2);
        // Undoes the literal's escaping to recover the JSON. For example, the apostrophe in it's
        // arrives as a backslash and a quote and becomes a bare quote again, and each doubled
        // backslash halves.
        JSONObject reply = new JSONObject(literal.replace("\\'", "'").replace("\\\\", "\\"));
        assertEquals(text, reply.getString("content"));
        assertEquals(1, reply.getJSONArray("images").length());
        // The PNG source comes back as a JPEG data URI.
        assertTrue(reply.getJSONArray("images").getString(0).startsWith("data:image/jpeg;base64,"));
        assertEquals(0, selector.getVisibleCount());
    }
}
