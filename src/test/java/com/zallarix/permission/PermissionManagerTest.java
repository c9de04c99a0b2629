/*
 * Tests PermissionManager's static calls against a running UnityPlayerActivity. A request adds a
 * fragment to that activity, and the fragment starts the system request for result. answer() plays
 * the user's reply through receiveResult. Each denied permission is reported as denied or as
 * never-ask-again depending on its rationale flag. Further cases cover a request without a
 * callback, the automatic grant below API 23, a toast notice, and a dialog that leads to the app's
 * settings page.
 */
package com.zallarix.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String BLUETOOTH = Manifest.permission.BLUETOOTH_CONNECT;
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Each callback appends one entry, so the list also shows the order the results arrived in.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    /** What Unity's AndroidJavaProxy records. */
    private final ICallBack callBack = new ICallBack() {
        @Override public void PermissionGranted(String permission) { answers.add("granted " + permission); }
        @Override public void PermissionDenied(String permission) { answers.add("denied " + permission); }
        @Override public void PermissionDeniedAndDotAsk(String permission) { answers.add("never " + permission); }
    };

    @Before
    public void setUp() {
        // PermissionManager is never handed an activity, yet its fragment, toast and dialog all
        // appear on this one.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The host's permission dialog: the user grants the first permission and denies the others. */
    private void answer(int... grants) {
        // Reads back the request the fragment started; its names are in the order requested.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only the first name is granted at package level, so CheckPermission(PHONE) turns true
        // afterwards whatever grants holds.
        shadowOf(activity.getApplication()).grantPermissions(names[0]);
        Intent result = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants);
        // The activity routes this result to the requesting fragment.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void requestAnsweredGrantedAndDenied() {
        assertFalse(PermissionManager.CheckPermission(PHONE));
        // Only CAMERA has a rationale flag. A denial with the flag set is reported as denied, and
        // one without it as never, as BLUETOOTH shows.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionManager.RequestPermission(new String[]{PHONE, BLUETOOTH, CAMERA}, callBack);
        // The fragment is added on the main looper, hence the idle before counting fragments.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getFragmentManager().getFragments().size());

        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("granted " + PHONE, "never " + BLUETOOTH, "denied " + CAMERA), answers);
        assertTrue(PermissionManager.CheckPermission(PHONE));
        // HaveRefusedRequest follows the rationale flag: true for CAMERA and false for BLUETOOTH,
        // though both were denied.
        assertTrue(PermissionManager.HaveRefusedRequest(CAMERA));
        assertFalse(PermissionManager.HaveRefusedRequest(BLUETOOTH));
        // The fragment is removed once the answer has been handled.
        assertEquals(0, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void requestWithoutCallbackAsksNothing() {
        // A null callback stops the request before any fragment or system request is made.
        PermissionManager.RequestPermission(new String[]{PHONE}, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getFragmentManager().getFragments().size());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void requestBelowApi23IsAnsweredGranted() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 22 only for this call and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            PermissionManager.RequestPermission(new String[]{PHONE, CAMERA}, callBack);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 23, each permission is answered granted at once, with no fragment and no
        // looper idle.
        assertEquals(List.of("granted " + PHONE, "granted " + CAMERA), answers);
    }

    @Test
    public void noticeAndSettingsDialog() {
        PermissionManager.ShowNotice("Bluetooth is needed for gamepads");
        assertEquals("Bluetooth is needed for gamepads", ShadowToast.getTextOfLatestToast());

        // Only the dialog's message is checked before the positive button is pressed.
        PermissionManager.AskforPermission("Bluetooth", "Allow nearby devices", "No", "Yes");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow nearby devices", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the app's details screen in system settings, addressed by a
        // package: Uri.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
