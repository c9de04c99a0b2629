/*
 * Exercises the static share methods of OriginShareImgController in a game activity: an image,
 * text or video goes to a target app through a chooser, a missing app or empty content ends in a
 * toast, and the timeline share requires a minimum app version. install() registers a package with
 * the shadow package manager so the controller's installed check passes, and sharedIntent() pops
 * the chooser the controller started and returns the intent wrapped in it. A picture copied from
 * test resources into the activity's external files directory is the image shared, and the
 * FileProvider root cache is cleared around each test so its URIs resolve against this test's
 * directories.
 */
package com.zallarix.duoyioriginshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.telvelor.m3a5.UnityPlayerActivity;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OriginShareImgControllerTest {
    private Activity game;
    private String picture;

    /**
     * Marked as both setup and teardown, so the cache is empty before this class's tests run and
     * is left empty for whatever runs next.
     */
    @Before
    @After
    public void forgetFileProviderRoots() {
        // FileProvider keeps the first roots it read, which are another test's directories here.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() throws IOException {
        // The activity comes from the game's own manifest, so its FileProvider authority and file
        // paths apply.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Placed under the external files directory, which the FileProvider roots are expected to
        // cover, since the test reads the file back through the returned URI.
        File file = new File(game.getExternalFilesDir(null), "photo.png");
        try (InputStream in = getClass().getResourceAsStream("/images/photo.png")) {
            Files.copy(in, file.toPath());
        }
        picture = file.getPath();
    }

    /**
     * Only the package name and version code are set; the controller's checks are expected to need
     * nothing more.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** The share intent inside the chooser the controller started. */
    private Intent sharedIntent() {
        // Consumes the started activity, so a second call sees the next one or null.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void imageGoesToTheInstalledAppThroughTheFileProvider() throws IOException {
        // Any version code suffices for the plain image share; only the timeline share checks it.
        install("com.tencent.mm", 1);
        OriginShareImgController.shareImageToWXFriend(game, picture);

        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.getComponent().getClassName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.telvelor.m3a5.fileprovider", uri.getAuthority());
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            // Reading the URI yields as many bytes as the picture, so it resolves to the copied
            // file.
            assertEquals(new File(picture).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void textGoesToFacebookAndToTheClipboard() {
        install("com.facebook.katana", 1);
        OriginShareImgController.shareTextToFaceBook(game, "come and play");

        Intent send = sharedIntent();
        assertEquals("text/plain", send.getType());
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
        // The text share targets the package alone, not a specific activity.
        assertEquals("com.facebook.katana", send.getPackage());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("come and play", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The clipboard copy is confirmed with a toast, which is the latest one shown.
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoBytesAreWrittenToTheExternalCacheAndShared() throws IOException {
        install("com.qzone", 1);
        // The bytes have no file yet; the controller has to write them out before it can share a
        // URI.
        OriginShareImgController.shareVideoToQQZone(game, "video bytes".getBytes());

        Intent send = sharedIntent();
        assertEquals("video/mp4", send.getType());
        assertEquals("com.qzonex.module.maxvideo.activity.QzonePublishVideoActivity", send.getComponent().getClassName());
        // The target app needs read permission on the URI to open the video.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            // The bytes written to the cache come back unchanged through the content resolver.
            assertEquals("video bytes", new String(in.readAllBytes()));
        }
    }

    @Test
    public void aMissingAppGetsItsOwnToastAndNoShare() {
        // No package is installed in this test, so every target reports its own missing-app toast.
        OriginShareImgController.shareImageToQQFriend(game, picture);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        OriginShareImgController.shareTextToQQZone(game, "text");
        assertEquals("未安装QQ空间", ShadowToast.getTextOfLatestToast());
        OriginShareImgController.shareTextToWXFriend(game, "text");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        OriginShareImgController.shareVideoToSinaWeiBo(game, new byte[]{1});
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
        OriginShareImgController.shareImageToFaceBook(game, picture);
        assertEquals("未安装Facebook", ShadowToast.getTextOfLatestToast());
        // None of the five calls started an activity.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theApplicationContextAlsoGetsTheToast() {
        OriginShareImgController.shareTextToQQFriend(game.getApplicationContext(), "text");
        // With an application context the toast only appears once the main looper has run its
        // pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrMissingContentIsRefused() {
        // The target app is installed so that each refusal below comes from the content, not from
        // a missing app.
        install("com.sina.weibo", 1);
        OriginShareImgController.shareTextToSinaWeiBo(game, "");
        assertEquals("分享内容为空", ShadowToast.getTextOfLatestToast());
        OriginShareImgController.shareImageToSinaWeiBo(game, "");
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        // A path to a file that does not exist gets the same toast as an empty path.
        OriginShareImgController.shareImageToSinaWeiBo(game, picture + ".missing");
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
        // Empty video bytes are refused with a share-failed toast rather than the empty-content
        // toast used for text.
        OriginShareImgController.shareVideoToSinaWeiBo(game, new byte[0]);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weChatTimelineNeedsVersion190AndGetsAGalleryCopy() {
        // 189 is one below the required version 190, so the share is refused with the upgrade
        // toast.
        install("com.tencent.mm", 189);
        OriginShareImgController.shareImageToWXTimeLine(game, picture);
        assertEquals("微信版本过低，请升级后再分享到朋友圈", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Installing again with version 190 replaces the old package, and 190 is accepted.
        install("com.tencent.mm", 190);
        OriginShareImgController.shareImageToWXTimeLine(game, picture);
        Intent send = sharedIntent();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", send.getComponent().getClassName());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The timeline share uses a media store URI, authority "media", instead of the
        // FileProvider URI used by the other image shares.
        assertEquals("media", uri.getAuthority());
    }
}
