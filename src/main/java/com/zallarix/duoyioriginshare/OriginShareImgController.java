/*
 * Starts shares of images, text and video to specific apps by building an ACTION_SEND intent aimed
 * at a fixed package and activity class, then launching it through a chooser. Most public shareXxx
 * methods only pick a package/class pair and delegate to shareImg, shareText or shareVideo, which
 * first run checkArgs (app installed, content non-empty, minimum version for the timeline target).
 * shareVideoToFb builds its intent inline and skips checkArgs. The helpers turn the file or bytes
 * into a Uri through FileProvider, MediaStore or Uri.fromFile, depending on API level and target.
 * Failures that the checks detect are reported with toastOnUiThread, and the class keeps no
 * mutable state.
 */
package com.zallarix.duoyioriginshare;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 原图分享
 */
public class OriginShareImgController {


    /* qq */
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    /**
     * Each *_CLASS_NAME pairs with the package constant above it, and the share helpers pass both
     * to Intent.setClassName, so the intent opens that one activity.
     */
    private static final String QQ_FRIEND_CLASS_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String QQ_ZONE_PACKAGE_NAME = "com.qzone";
    /**
     * Used only by shareVideoToQQZone; image and text shares to the same package use
     * QQ_ZONE_CLASS_NAME instead.
     */
    private static final String QQ_ZONE_VIDEO_CLASS_NAME = "com.qzonex.module.maxvideo.activity.QzonePublishVideoActivity";
    private static final String QQ_ZONE_CLASS_NAME = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";

    /* wx */
    private static final String WX_PACKAGE_NAME = "com.tencent.mm";
    /**
     * Pairing this class with WX_PACKAGE_NAME is what triggers the version check in checkArgs and
     * the MediaStore insert branch in shareImg.
     */
    private static final String TIME_LINE_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String WX_FRIEND_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";

    /* wb */
    private static final String SINA_PACKAGE_NAME = "com.sina.weibo";//新浪微博包名
    private static final String WEI_BO_CLASS_NAME = "com.sina.weibo.composerinde.ComposerDispatchActivity";


    /* facebook */
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String FACEBOOK_CLASS_NAME = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";

    /* 分享标题*/
    private static final String SHARE_TITLE = "";


    /**
     * 分享类型
     */

    // 微信分享的最小版本
    private static final int WX_SHARE_MIN_VERSION_CODE = 190;
    // 分享图片
    private static final int SHARE_IMAGE = 0;
    // 分享文本
    private static final int SHARE_TEXT = 1;
    // 分享视频
    private static final int SHARE_VIDEO = 2;

    /**
     * Shared precondition check for every share path. Returns false and shows a toast when the
     * target app is missing, the content is empty, or WeChat is too old for the timeline share. A
     * null context returns false without a toast, since toastOnUiThread needs a context.
     */
    private static boolean checkArgs(final Context context, String msg, String packageName, String className, int shareType) {
        if (context == null) {
            return false;
        }
        if (!isInstalledApp(context, packageName)) {
            String tips = "";
            // A String switch compares with equals, and a package with no case keeps the initial
            // tips value; the last case needs no break because nothing follows it.
            switch (packageName){
                case QQ_PACKAGE_NAME:
                    tips = context.getString(R.string.share_qq_uninstall);
                    break;
                case QQ_ZONE_PACKAGE_NAME:
                    tips = context.getString(R.string.share_qq_zone_uninstall);
                    break;
                case WX_PACKAGE_NAME:
                    tips = context.getString(R.string.share_wx_uninstall);
                    break;
                case SINA_PACKAGE_NAME:
                    tips = context.getString(R.string.share_wb_uninstall);
                    break;
                case FACEBOOK_PACKAGE_NAME:
                    tips = context.getString(R.string.share_facebook_uninstall);
            }
            toastOnUiThread(context, tips);
            return false;
        }
        // Only SHARE_IMAGE gets the image-not-found text; SHARE_TEXT and SHARE_VIDEO both get the
        // text-is-null message.
        if (TextUtils.isEmpty(msg)) {
            toastOnUiThread(context, shareType == SHARE_IMAGE ? context.getString(R.string.share_img_not_found) : context.getString(R.string.share_text_is_null));
            return false;
        }
        // The version check applies only to the WX package paired with TIME_LINE_CLASS_NAME, so
        // the WX friend target skips it.
        if (packageName.equals(WX_PACKAGE_NAME) && className.equals(TIME_LINE_CLASS_NAME)) {
            // 当分享到朋友圈时，检测微信版本
            PackageManager pm = context.getPackageManager();
            // Stays 0 if the lookup below throws NameNotFoundException, which is under the minimum
            // and so rejects the share.
            int wxCoreVersionCode = 0;
            try {
                PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm", 0);
                wxCoreVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.d(Log.TAG, "version code " + wxCoreVersionCode);
            // Example: a versionCode of 189 gets the low-version toast and false, while 190 or
            // more falls through to true.
            if (wxCoreVersionCode < 190) {
                toastOnUiThread(context, context.getString(R.string.share_wx_version_low_error));
                return false;
            }
        }
        return true;
    }

    /**
     * Puts text on the clipboard through the clipboard system service. From HONEYCOMB on it uses
     * ClipData and prints any exception; older releases use the text-only
     * android.text.ClipboardManager. The copied toast is shown after either branch, even if
     * setPrimaryClip threw.
     */
    private static void copyText(Context context, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("share text ", text);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
        toastOnUiThread(context, context.getString(R.string.copy_to_clip));
    }

    private static Uri getVideoContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            try {
            // Only the first row the query returns is used; no sort order is given, so with
            // several rows for one path which one wins is up to the provider.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
                // The cursor is closed on both the normal and the exception path; uri is assigned
                // as the last step, so a read failure leaves it null and the insert below runs.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
            }
        }
        if (uri == null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                // insert may return null or throw; either way uri stays null and the FileProvider
                // fallback below runs.
                uri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(Log.TAG, "getVideoContentUri by cursor " + uri.toString());
        }
        if (uri == null) {
            // The authority is the app's package name plus ".fileprovider", e.g.
            // com.example.app.fileprovider; getUriForFile needs a FileProvider registered under it
            // whose configured paths cover the file.
            String authority = context.getPackageName() + ".fileprovider";
            Log.i(Log.TAG, "authority " + authority);
            uri = FileProvider.getUriForFile(context, authority, imageFile);
        }
        return uri;
    }

    /**
     * Scans the whole list from getInstalledPackages(0) for an exact packageName match, stopping
     * at the first hit. It returns false for a null context, a null or empty name, or a null list.
     */
    private static boolean isInstalledApp(Context context, String packageName) {
        boolean isExist = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager pckMan = context.getPackageManager();

            List<PackageInfo> packageInfoList = pckMan.getInstalledPackages(0);
            if(packageInfoList == null){
                return false;
            }

            for (int i = 0; i < packageInfoList.size(); i++) {
                if (packageInfoList.get(i).packageName.equals(packageName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    /**
     * Each shareImageTo* method only picks a package/class pair and delegates; filePath must name
     * an existing regular file, or shareImg toasts and returns.
     */
    public static void shareImageToFaceBook(Context context, String filePath) {
        shareImg(context, filePath, FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
    }

    public static void shareImageToQQFriend(Context context, String filePath) {
        shareImg(context, filePath, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    public static void shareImageToQQZone(Context context, String filePath) {
        shareImg(context, filePath, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_CLASS_NAME);
    }

    public static void shareImageToSinaWeiBo(Context context, String filePath) {
        shareImg(context, filePath, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    public static void shareImageToWXFriend(Context context, String filePath) {
        shareImg(context, filePath, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    /**
     * Same package as shareImageToWXFriend but the timeline class, which sends the call through
     * the version check in checkArgs and the insertImage branch in shareImg.
     */
    public static void shareImageToWXTimeLine(Context context, String filePath) {
        shareImg(context, filePath, WX_PACKAGE_NAME, TIME_LINE_CLASS_NAME);
    }

    /**
     * 分享图片
     *
     * @param context     context
     * @param filePath    文件路径
     * @param packageName 包名
     * @param className   类名
     */
    private static void shareImg(final Context context, String filePath, String packageName, String className) {
        // filePath is the content that checkArgs tests, so a null or empty path is rejected there
        // with the image-not-found toast before any File is built from it.
        if (!checkArgs(context, filePath, packageName, className, SHARE_IMAGE)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        File file = new File(filePath);

            // A path to a missing file or to a directory ends here with the same image-not-found
            // toast.
            if (!file.exists() || !file.isFile()) {
                toastOnUiThread(context, context.getString(R.string.share_img_not_found));
                return;
            }

            Uri uri = null;
            try {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // 朋友圈分享通过 MediaStore 插入图片获取 uri
                    if(packageName.equals(WX_PACKAGE_NAME) && className.equals(TIME_LINE_CLASS_NAME)){
                        // insertImage reads the file from disk and can throw
                        // FileNotFoundException; the catch below turns that into a null uri and
                        // the share-error toast.
                        String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "screenshot.jpg", null);
                        // insertImage returns null on failure, which leaves uri null.
                        uri = insertImage == null ? null : Uri.parse(insertImage);
                    }else {
                        String authority = context.getPackageName() + ".fileprovider";
                        Log.i(Log.TAG, "authority " + authority);
                        // new File(filePath) names the same path as file, which has already passed
                        // the exists and isFile check.
                        uri = FileProvider.getUriForFile(context, authority, new File(filePath));
                    }
                } else {
                    // 朋友圈分享且路径不含 sdcard 时，通过 MediaStore 插入图片获取 uri
                    if (filePath.toLowerCase().contains("sdcard") || !className.equals(TIME_LINE_CLASS_NAME) ){
                        Log.d(Log.TAG, "get uri by fromFile");
                        uri = Uri.fromFile(file);
                    }else {
                        String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "screenshot.jpg", null);
                        uri = insertImage == null ? null : Uri.parse(insertImage);
                        Log.d(Log.TAG, "get uri by MediaStore insertImage");
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(Log.TAG, e.toString());
            }
            // uri is null here after a failed insertImage or the caught exception, so the share
            // stops with the generic error and does not send an empty stream.
            if (uri == null) {
                toastOnUiThread(context, context.getString(R.string.share_error));
                return;
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // NEW_TASK is needed because context may be a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setPackage plus setClassName make the intent explicit, so only the named activity
            // can receive it; createChooser then wraps it with SHARE_TITLE as the chooser title.
            intent.setPackage(packageName);
            intent.setClassName(packageName, className);
            context.startActivity(Intent.createChooser(intent, SHARE_TITLE));

    }

    /**
     * Sends text in EXTRA_TEXT with the same explicit targeting as shareImg; checkArgs rejects
     * null or empty text with the text-is-null toast.
     */
    private static void shareText(final Context context, String text, String packageName, String className) {
        if (!checkArgs(context, text, packageName, className, SHARE_TEXT)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setClassName(packageName, className);
        context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
    }

    /**
     * copyText runs whether or not shareText passed its checks, so the text reaches the clipboard
     * even when the target app is not installed.
     */
    public static void shareTextToFaceBook(Context context, String text) {
        shareText(context, text, FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
        // 同时将文本复制到剪贴板
        copyText(context, text);
    }

    public static void shareTextToQQFriend(Context context, String text) {
        shareText(context, text, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    public static void shareTextToQQZone(Context context, String text) {
        shareText(context, text, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_CLASS_NAME);
    }

    public static void shareTextToSinaWeiBo(Context context, String text) {
        shareText(context, text, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    public static void shareTextToWXFriend(Context context, String text) {
        shareText(context, text, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    /**
     * 分享视频
     *
     * @param context context
     * @param data    视频的二进制数据，后续需要将其转换为文件
     */
    private static void shareVideo(final Context context, byte[] data, String packageName, String className) {
        // String.valueOf(data) is never empty, so checkArgs never rejects the content itself; the
        // null check below does.
        if (!checkArgs(context, String.valueOf(data), packageName, className, SHARE_VIDEO)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // This is the check that rejects the content: null or zero-length data gets the generic
        // share error.
        if (data == null || data.length == 0) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "data is null");
            return;
        }
        Log.i(Log.TAG, "data length is " + data.length);
        // 临时的视频存储路径
        File videoTempCacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable; the share then
        // stops with the generic error.
        if (videoTempCacheDir == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "data is null");
            return;
        }
        String directory = videoTempCacheDir.getAbsolutePath() + "/";
        // The name is "v" plus the current epoch milliseconds plus ".mp4", so a second call in the
        // same millisecond reuses the name and overwrites that file; nothing in this class deletes
        // it afterwards.
        String fileName = "v" + System.currentTimeMillis() + ".mp4";

        File file = new File(directory + fileName);
        try {
            // An IOException while writing is printed and not rethrown, and the flow continues to
            // the exists() check below.
            OutputStream os = new FileOutputStream(file);
            os.write(data);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            toastOnUiThread(context, context.getString(R.string.share_video_not_found));
            return;
        }

        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getVideoContentUri(context, file);

        } else {
            Log.d(Log.TAG, "get uri by fromFile");
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the receiving activity read access to the content Uri carried in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(packageName);
        intent.setClassName(packageName, className);
        context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
    }

    public static void shareVideoToFb(Context context, byte[] data) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        if (data == null || data.length == 0) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "data is null");
            return;
        }
        Log.i(Log.TAG, "data length is " + data.length);
        // 临时的视频存储路径
        File videoTempCacheDir = context.getExternalCacheDir();
        if (videoTempCacheDir == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "catchDir is null");
            return;
        }
        String directory = videoTempCacheDir.getAbsolutePath() + "/";
        String fileName = "v" + System.currentTimeMillis() + ".mp4";

        File file = new File(directory + fileName);
        try {
            OutputStream os = new FileOutputStream(file);
            os.write(data);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            toastOnUiThread(context, context.getString(R.string.share_video_not_found));
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = context.getPackageName() + ".fileprovider";
            Log.i(Log.TAG, "authority " + authority);
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            Log.d(Log.TAG, "get uri by fromFile");
            uri = Uri.fromFile(file);
        }
        if (uri == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i(Log.TAG, "uri is null");
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(FACEBOOK_PACKAGE_NAME);
        intent.setClassName(FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
        context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
    }

    public static void shareVideoToQQFriend(Context context, byte[] data) {
        shareVideo(context, data, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    /**
     * Uses QQ_ZONE_VIDEO_CLASS_NAME, unlike the image and text shares to this package, which open
     * QZONE_CLASS_NAME's mood activity.
     */
    public static void shareVideoToQQZone(Context context, byte[] data) {
        shareVideo(context, data, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_VIDEO_CLASS_NAME);
    }

    public static void shareVideoToSinaWeiBo(Context context, byte[] data) {
        shareVideo(context, data, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    public static void shareVideoToWXFriend(Context context, byte[] data) {
        shareVideo(context, data, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    /**
     * Posts the toast to the main thread so callers on any thread can report errors. An Activity
     * context uses runOnUiThread, which runs it at once when already on the UI thread. Any other
     * context posts it to a Handler on the main Looper, which always runs it later.
     */
    private static void toastOnUiThread(final Context context, final String msg) {
        Runnable toast = new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(toast);
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
