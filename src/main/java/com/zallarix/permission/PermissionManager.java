/*
 * Static entry points for Unity to check and request runtime permissions, show a toast, and send
 * the user to the app's settings page. Requests go through a PermissionFragment added to the
 * current Unity activity, and its results reach the caller's ICallBack. Below API 23 the checks
 * return at once, as if every permission were granted.
 */
package com.zallarix.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class PermissionManager {
    private static Activity GetUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * 是否 有这个权限
     */
    public static boolean CheckPermission(String permission) {
        // Below API 23 this reports true because install-time permissions are granted.
        if (checkVersion()) {
            return true;
        }
        return (GetUnityActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 请求权限
     */
    public static void RequestPermission(String[] permissions, ICallBack requestCallBack) {
        // Below API 23 every permission was granted at install, and the callback hears so.
        if (checkVersion()) {
            if (permissions != null && requestCallBack != null) {
                for (String permission : permissions) {
                    requestCallBack.PermissionGranted(permission);
                }
            }
            return;
        }
        // When the activity, the list or the callback is null, nothing is requested and the
        // callback is never called.
        if (GetUnityActivity() == null || permissions == null || requestCallBack == null) {
            return;
        }
        
        //申请授权
        Fragment fragment = new PermissionFragment(GetUnityActivity(), requestCallBack);
        Bundle bundle = new Bundle();
        bundle.putStringArray("permissions", permissions);
        // The fixed code 1 is the value PermissionFragment compares against when results arrive.
        bundle.putInt("requestCode", 1);
        fragment.setArguments(bundle);

        //简洁代码(调用 传统的方法  无UI)  
        android.app.FragmentManager fragmentManager = GetUnityActivity().getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Container id 0 adds the fragment without a view. The commit runs asynchronously, and the
        // request starts later in the fragment's onCreate.
        fragmentTransaction.add(0, fragment);
        fragmentTransaction.commit();
    }

    public static void ShowNotice(String message) {
        Toast.makeText(GetUnityActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否就 权限
     * @return   ture 不需要权限
     */
    private static boolean checkVersion() {
        // True below API 23, where permissions are granted at install and there is no runtime
        // request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    /**
     * Permission Rationale 是否被拒绝 (拒绝过 返回 true
     * 解释：
     * 用户拒绝过后(包括第1次 拒绝)，就会得到一个true
     * 用户 选择不再提示，且拒绝 权限授权时，就会得到一个false
     */
    public static boolean HaveRefusedRequest(String permission) {
        if (checkVersion()) {
            // Returns false below API 23, since no runtime prompt can have been refused there.
            return false;
        }
        return GetUnityActivity().shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Shows a dialog whose positive button opens this app's system details page, where the user
     * can grant a permission that can no longer be requested. The negative button only dismisses
     * the dialog.
     */
    public static void AskforPermission(String title, String message, String no, String yes) {
        new AlertDialog.Builder(GetUnityActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent localIntent = new Intent();
                        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package URI carrying this app's package name selects which app's
                        // settings page opens.
                        localIntent.setData(Uri.fromParts("package", GetUnityActivity().getPackageName(), null));
                        GetUnityActivity().startActivity(localIntent);
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }
}
