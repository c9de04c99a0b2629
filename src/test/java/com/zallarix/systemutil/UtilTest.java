/*
 * Tests Util's system helpers on a UnityPlayerActivity given to Util.init, with Util's log lines
 * collected through setListener. In the install test installApk opens HelperActivity, which asks
 * for the unknown-sources setting. Once the permission shadow allows installs and the result comes
 * back, the helper finishes and an install intent with a FileProvider URI is started. Other tests
 * cover a missing APK, opening another app with extras, storage sizes from StatFs, language tags
 * and screen brightness.
 */
package com.zallarix.systemutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    /**
     * Just the four-byte zip signature; the test checks that the bytes come back unchanged, not
     * that the package is valid.
     */
    private static final byte[] APK = {'P', 'K', 3, 4};
    private final List<String> log = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Util.init(activity);
        Util.setListener(log::add);
    }

    @Test
    public void installAsksForTheUnknownSourcesPermissionThenInstallsThroughTheFileProvider() throws Exception {
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        Files.write(apk.toPath(), APK);

        Util.installApk(apk.getPath());
        // Idling lets posted work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent helperIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelperActivity.class.getName(), helperIntent.getComponent().getClassName());
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, helperIntent).setup().get();
        Intent settings = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        // Installs are allowed before the result arrives, and the install that follows depends on
        // that.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(helper).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isFinishing());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("com.telvelor.m3a5.fileprovider", uri.getAuthority());
        // Reading through the content resolver shows the URI leads back to the written file.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(APK, in.readAllBytes());
        }
        // The only log line is the permission request notice; no error was logged.
        assertEquals(List.of("do not have install apk permission, now requesting..."), log);
    }

    @Test
    public void installOfAMissingFileOnlyLogs() {
        Util.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, log.size());
        // A missing file gives one error line and starts no activity.
        assertTrue(log.get(0).startsWith("Error-->installApk:apkfile not exist:"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jumpToAppPassesTheDataToItsLauncher() {
        // Here the target is this app itself, so its launcher is UnityPlayerActivity and sourceApp
        // holds the same package name.
        Util.jumpToApp("com.telvelor.m3a5", "from=game");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("from=game", jump.getStringExtra("appData"));
        assertEquals("com.telvelor.m3a5", jump.getStringExtra("sourceApp"));

        // An unknown package starts nothing and does not throw.
        Util.jumpToApp("com.example.missing", "from=game");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceFacts() {
        // Total 1000, free 600, available 500 blocks: free space uses the available count, 500
        // times BLOCK_SIZE over 1024, not the free count.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 500);
        assertEquals(500 * ShadowStatFs.BLOCK_SIZE / 1024, Util.getFreeSpaceInKB());
        assertEquals(1000 * ShadowStatFs.BLOCK_SIZE / 1024, Util.getTotalSpaceInKB());

        // Chinese locales give script tags (zh-Hans, zh-Hant); others give the bare language, "en"
        // for Locale.US.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-Hans", Util.getCurrentLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh-Hant", Util.getCurrentLanguage());
        Locale.setDefault(Locale.US);
        assertEquals("en", Util.getCurrentLanguage());

        // Setting brightness needs the main looper idled before the new value can be read back.
        Util.setScreenBrightness(0.25f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.25f, Util.getScreenBrightness(), 0f);
    }
}
