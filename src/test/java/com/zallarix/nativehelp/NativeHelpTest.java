/*
 * Exercises NativeHelp's static device helpers under Robolectric, building a UnityPlayerActivity
 * before each test although the helpers take no context argument. setUp reads emotion.zip from the
 * source asset folder, and those bytes are what asset loading and copying must return. The network
 * test swaps the active NetworkInfo on the ConnectivityManager shadow and checks the label
 * GetNetType reports. The IMEI test toggles READ_PHONE_STATE, and the app-list test installs
 * packages in the PackageManager shadow and checks GetAppsTimeInfo's "&"-joined records.
 */
package com.zallarix.nativehelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpTest {
    private Activity activity;
    private byte[] zip;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume before any helper is called;
        // its files dir is where the copy tests write.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The relative path resolves against the test run's working directory, so the tests expect
        // to run from the module root.
        zip = Files.readAllBytes(Paths.get("src/main/assets/emotion.zip"));
    }

    @Test
    public void assetsAreFoundLoadedAndCopied() throws Exception {
        assertTrue(NativeHelp.IsAssetsFile("emotion.zip"));
        // An unknown asset name gives false here and null from LoadAssetsFile below, not an
        // exception.
        assertFalse(NativeHelp.IsAssetsFile("missing.txt"));
        assertArrayEquals(zip, NativeHelp.LoadAssetsFile("emotion.zip"));
        assertNull(NativeHelp.LoadAssetsFile("missing.txt"));

        // The "copy" folder is not created here, so the assertion needs CopyAssets to create
        // missing parent folders.
        File out = new File(activity.getFilesDir(), "copy/emotion.zip");
        // The last argument is the force flag; no target exists yet, so the copy happens even with
        // false.
        NativeHelp.CopyAssets("emotion.zip", out.getPath(), false);
        assertArrayEquals(zip, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void copyKeepsAnExistingFileUnlessForced() throws Exception {
        File out = new File(activity.getFilesDir(), "emotion.zip");
        // Seeding the target with three known bytes lets the two copies below be told apart.
        Files.write(out.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        // With force false an existing target is left untouched.
        NativeHelp.CopyAssets("emotion.zip", out.getPath(), false);
        assertEquals("old", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        NativeHelp.CopyAssets("emotion.zip", out.getPath(), true);
        assertArrayEquals(zip, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void networkFactsComeFromTheDevice() {
        // The trailing empty alternative after the bar also accepts "", so a device with no
        // address passes.
        assertTrue(NativeHelp.GetIp().matches("(\\d+\\.){3}\\d+|"));
        // The MAC must be six lowercase hex pairs joined by colons.
        assertTrue(NativeHelp.GetMac().matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0 under TYPE_WIFI gives "WIFI"; for TYPE_MOBILE the subtype picks the
        // generation: LTE gives 4G, HSPA 3G, EDGE 2G.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals("WIFI", NativeHelp.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals("4G", NativeHelp.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true));
        assertEquals("3G", NativeHelp.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals("2G", NativeHelp.GetNetType());
        // The type is still WIFI, yet the answer is "NONE", so the connected state is checked
        // before the type.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, false));
        assertEquals("NONE", NativeHelp.GetNetType());
    }

    /**
     * Detailed and plain state both follow connected; the fourth argument marks the network as
     * available either way.
     */
    private static NetworkInfo network(int type, int subType, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subType, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void imeiNeedsThePhoneStatePermission() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is set before checking, so the first empty answer comes from the missing
        // permission, not from a missing value.
        shadowOf(tm).setImei("356938035643809");
        // Without READ_PHONE_STATE GetImei returns "" rather than null.
        assertEquals("", NativeHelp.GetImei());
        assertFalse(NativeHelp.HasPermission(Manifest.permission.READ_PHONE_STATE));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(NativeHelp.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertEquals("356938035643809", NativeHelp.GetImei());
    }

    @Test
    public void appsTimeInfoListsUserAppsOnly() {
        // A user app whose install and update times are both 1_600_000_000_000 ms.
        shadowOf(activity.getPackageManager()).installPackage(app("com.example.chat", "Chat", 0, 1_600_000_000_000L));
        // FLAG_SYSTEM marks this one as a system app, which must not be listed.
        shadowOf(activity.getPackageManager()).installPackage(app("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM, 0));

        String info = NativeHelp.GetAppsTimeInfo();
        // Each record is label, first-install date and last-update date joined by "_", with both
        // dates formatted by NativeNormal.Ms2Date.
        String chat = "Chat_" + NativeNormal.Ms2Date(1_600_000_000_000L) + "_" + NativeNormal.Ms2Date(1_600_000_000_000L);
        // Wrapping both strings in "&" matches the record as a whole item, whether it is first,
        // middle or last; info is the failure message, so a failure shows the full list.
        assertTrue(info, ("&" + info + "&").contains("&" + chat + "&"));
        // At least one separator means at least two records are listed.
        assertTrue(info, info.contains("&"));
        assertFalse(info, info.contains("System_"));
    }

    /**
     * Sets the package name on both objects; nonLocalizedLabel gives the label without any
     * resources.
     */
    private static PackageInfo app(String name, String label, int flags, long time) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.firstInstallTime = time;
        info.lastUpdateTime = time;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }
}
