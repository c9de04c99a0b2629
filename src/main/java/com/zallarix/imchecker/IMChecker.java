/*
 * The static methods share one Activity, taken from Init or else from UnityPlayer.currentActivity
 * on first use. They also share one dialog field, so DismissAlertView closes whichever alert was
 * shown last. Every alert is non-cancelable, so the user must press a button to open the IM app,
 * open a download page, or end the process. RequestCCDataWithId hands off to CCEntryActivity,
 * whose answer reaches Unity asynchronously.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

/**
 * Static entry points called from Unity to check for and launch the "com.zallarixCC2" IM app.
 */
public class IMChecker {
    @UnityCallable public static boolean IsInstalledIM(){
        return CheckApplication(GetActivity().getApplicationContext(), "com.zallarixCC2");
    }

    /**
     * Any lookup exception, including an unknown package, counts as not installed.
     */
    private static boolean CheckApplication(Context context, String strPackageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(strPackageName, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Each Show method overwrites this, so an older alert still on screen can no longer be
     * dismissed through it.
     */
    private static AlertDialog dialog =null;
    @UnityCallable public static void DismissAlertView() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @UnityCallable public static void ShowAlertLoginIM(){
        final PackageManager manager = GetActivity().getPackageManager();
        // This local builder shadows the static dialog field, hence the IMChecker.dialog
        // qualification below.
        AlertDialog.Builder dialog = new AlertDialog.Builder(GetActivity());
        dialog.setTitle("游戏需要激活");
        dialog.setMessage("请登录火星, 需要登录激活!");
        dialog.setPositiveButton("登录火星激活", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int which) {
                Intent intent = manager.getLaunchIntentForPackage("com.zallarixCC2");
                GetActivity().startActivity(intent);
            }
        });
        dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Ends the whole process instead of just finishing the activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        IMChecker.dialog = dialog.create();
        // Back presses and outside touches do not close it.
        IMChecker.dialog.setCancelable(false);
        IMChecker.dialog.show();
    }

    @UnityCallable public static void ShowAlertVerifiFailedAndTipQuit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(GetActivity());
        dialog.setTitle("游戏验证失败");
        dialog.setMessage("游戏验证失败，将退出游戏!");
        dialog.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        IMChecker.dialog = dialog.create();
        IMChecker.dialog.setCancelable(false);
        IMChecker.dialog.show();
    }

    @UnityCallable public static void ShowAlertVerifiFailedAndTipRestart() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(GetActivity());
        dialog.setTitle("火星验证失败");
        dialog.setMessage("请登录火星后，重新打开游戏");
        dialog.setNeutralButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        IMChecker.dialog = dialog.create();
        IMChecker.dialog.setCancelable(false);
        IMChecker.dialog.show();
    }

    @UnityCallable public static void ShowAlertViewInstallIM() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(GetActivity());
        dialog.setTitle("未安装火星企业版");
        dialog.setMessage("您的设备未安装火星企业版, 是否安装?");
        dialog.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://im-download.example"));
                GetActivity().startActivity(intent);
            }
        });
        dialog.setNegativeButton("否, 并退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        IMChecker.dialog = dialog.create();
        IMChecker.dialog.setCancelable(false);
        IMChecker.dialog.show();
    }

    /**
     * Returns at once. The data arrives later through UnitySendMessage from CCEntryActivity,
     * tagged with this requestId as callback_id.
     */
    @UnityCallable public static void RequestCCDataWithId(String requestId){
        Activity activity = GetActivity();
        Intent intent = new Intent(activity, CCEntryActivity.class);
        intent.putExtra("requestId", requestId);
        activity.startActivity(intent);
    }

    /**
     * Returns the JVM's os.arch property, for example "aarch64" on 64-bit ARM.
     */
    @UnityCallable public static String GetCPUType(){
        String abi = System.getProperty("os.arch");
        return abi;
    }

    private static Activity activity;
    @UnityCallable
    public static void Init(Activity activity) {
        IMChecker.activity = activity;
    }

    /**
     * Caches Unity's current activity on first use, so a later change is picked up only through
     * Init.
     */
    private static Activity GetActivity() {
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }

        return activity;
    }
}
