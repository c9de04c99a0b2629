package com.renletra.misc;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

/**
 * Asks for runtime permissions and hands the answer to the callback of the request. Each request
 * gets its own request code, kept in one table for the process, so the host activity can forward
 * its result to any controller, and a request made from a controller that nobody forwards to is
 * still answered.
 */
public class PermissionController {
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static final int FIRST_REQUEST_CODE = 0x5100;
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        if (hasAllPermissions(activity, permissions)) {
            callback.onGranted();
            return;
        }
        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode++;
            pending.put(requestCode, callback);
        }
        activity.requestPermissions(permissions, requestCode);
    }

    /** The last argument is not used. */
    public void requestPermission(Activity activity, String permission, PermissionCallback callback, Object unused) {
        requestPermissions(activity, new String[]{permission}, callback);
    }

    /** Answers the request with this code, whichever controller made it; other codes are ignored. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
