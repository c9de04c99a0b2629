/*
 * Hosts a web page inside a RelativeLayout supplied by the caller and links it to a native input
 * bar, the camera and the gallery. A host calls onShow to inflate the layout, configure the
 * WebView, register the JavaScript callbacks and load the normalized source URL. The host must
 * then forward activity results, permission results and the back key into onActResultWebView,
 * onRequestPermissionsResult and onBackKeyDown. A file request from the page is kept in one of two
 * pending callbacks, sent through a chooser menu to the camera or a picker, and answered when the
 * activity result arrives. Text and photos from the input bar are encoded as JSON on a background
 * executor and pushed into the page, while the two inner client classes drive the loading bar,
 * progress, title and retry panel.
 */
package com.renletra.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.webres.image.WebManager;
import app.storage.PhotoSelector;
import app.photo.Photo;
import app.emoticon.EmoticonPool;

import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.misc.AlbumManager;
import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageCompressor;
import com.renletra.misc.LogConfig;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.PermissionController;
import com.renletra.misc.ScreenUtil;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.misc.UriPathUtils;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.JSKit;
import com.renletra.widget.OnStateChangeListener;
import com.renletra.widget.PhotoChannelMenu;
import com.renletra.widget.WebViewFileChooseMenu;
import com.renletra.widget.bar.InputFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumView {
    private static final String TAG = "ForumView";

    private String sourceUrl;

    /**
     * Returns true when the key was consumed, either by stepping back in WebView history or by
     * removing the view. Returns false only when there is no history and the view was already
     * closed.
     */
    public boolean onBackKeyDown(){
        if(!goWebViewBack()){
            DyLog2.debug(TAG,"onBackKeyDown on back act");
            return closeWebView();
        }
        else {
            return true;
        }
    }

    /**
     * Launches the camera once CAMERA is granted. If the permission is missing and
     * permissionHelper is still null (it is created in createWebView), nothing is launched.
     */
    private void requestCameraPermission() {
        if (!PermissionController.hasAllPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
            if (permissionHelper != null) {
                permissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new PermissionController.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DyLog2.info("WebBrowser", "request Camera Permission allow");
                        activateCamera();
                    }

                    @Override
                    public void onDenied() {
                        DyLog2.info("WebBrowser", "request Camera Permission onDenied");
                        // Both pending callbacks are completed with null so the page's file
                        // request ends, and each is set to null so it is answered at most once.
                        if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(null);
                            uploadMessage = null;
                        }
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(null);
                            uploadMessageAboveL = null;
                            DyLog2.info(TAG, "onActResultWebViewAboveLollipop activateCamera onDenied mUploadMessageAboveL = null");

                        }
                    }
                });
            }
        } else {
            activateCamera();
        }
    }

    private void pickFile(String choosemimeType) {
        if (choosemimeType == null || choosemimeType.equals("")) {
            choosemimeType = "*/*";
        }
        Intent getContentIntent = new Intent();
        getContentIntent.setAction(Intent.ACTION_PICK);
        getContentIntent.setType(choosemimeType);
        // resolveActivity checks that some app handles the pick intent before it is started; with
        // no match only a toast is shown and no result arrives.
        if (getContentIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(getContentIntent, 2);
        } else {
            Toast.makeText(activity, activity.getString(StringRes.web_sdk_intent_sys_app_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the source choice for a page's file request. The menu and its listener are built on
     * the first call and reused afterwards; later calls dismiss the current instance and show it
     * again with the new MIME type, anchored to resizeLayout.
     */
    private void showFileChooserMenu(final String mimeType) {
        DyLog2.debug(TAG, "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + mimeType);

        if (fileChooserMenu == null) {
            fileChooserMenu = new WebViewFileChooseMenu(activity, new WebViewFileChooseMenu.OnFileChosenListener() {
                @Override
                public void onChoice(int mode1) {
                    DyLog2.info(TAG,"choose file mode1 = " + mode1);
                    // Mode 2 goes to the camera, mode 1 goes to the picker after storage
                    // permission, and any other mode is handled as a cancel.
                    switch (mode1) {
                        case 2: {
                            requestCameraPermission();

                            break;
                        }
                        case 1: {
                            permissionHelper.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionController.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // The MIME type is read back from the menu when permission is
                                    // granted, so it reflects the latest showMenu call rather than
                                    // the mimeType captured when this listener was first built.
                                    pickFile(fileChooserMenu.getMimeType());
                                }
                                @Override
                                public void onDenied() {
                                    if (uploadMessage != null) {
                                        uploadMessage.onReceiveValue(null);
                                        uploadMessage = null;
                                    }
                                    if (uploadMessageAboveL != null) {
                                        uploadMessageAboveL.onReceiveValue(null);
                                        uploadMessageAboveL = null;
                                        DyLog2.info(TAG,"onActResultWebViewAboveLollipop  TYPE_IMAGE_SELECT onDenied mUploadMessageAboveL = null");
                                    }
                                    Toast.makeText(activity, "没有存储权限", Toast.LENGTH_SHORT).show();
                                }
                            }, null);

                            break;
                        }
                        default: {
                            // On a cancel the page still needs an answer, so each pending callback
                            // receives null and is released.
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                                DyLog2.info(TAG,"onActResultWebViewAboveLollipop  activateFileChooserMenu default mUploadMessageAboveL = null");
                            }
                        }
                        break;
                    }
                }
            }, LayoutRes.sdk_webview_file_choose_menu);
        } else {
            fileChooserMenu.dismiss();
        }

        fileChooserMenu.showMenu(mimeType, resizeLayout);
    }

    /**
     * Inserts an empty image row into MediaStore and returns its content URI, which activateCamera
     * uses as the capture target on Android 10 and up. The external collection is used when shared
     * storage is mounted, otherwise the internal one.
     */
    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private String extractDigits(String str) {
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll("").trim();
    }

    /**
     * Host activity and container, set by createWebView. Every method that touches views or starts
     * activities needs onShow to have run first.
     */
    private Activity activity;
    private RelativeLayout parentLayout;
    private View rootView;
    /**
     * Single-thread executor created in createWebView. It runs sendMsgToWeb off the main thread so
     * image encoding does not block the UI, and sends run one at a time in submission order.
     */
    private ExecutorService executor;

    /**
     * Loading-bar mode set by setPattern. With 0 the bar is hidden once a page finishes without
     * error; with any other value it is also shown at each page start.
     */
    private int pattern = 0;

    private PermissionController permissionHelper;

    public static final String KEY_HEAD_BAR = "key_head";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_PHOTO = "key_photo";
    public static final String KEY_ENTER_PATTERN = "key_enter";
    /**
     * Request code for the system picker; it matches the literal 2 used in pickFile.
     */
    public static final int FILE_CHOOSE_RESULT_CODE = 2;
    /**
     * A result with this code only reopens the input bar's photo panel.
     */
    public static final int FILE_CHOOSE_INNER_CODE = 3;
    /**
     * Request code of the page's album request; its result is encoded and sent back to the page in
     * onActResultWebView.
     */
    public static final int FILE_CHOOSE_REPLY_CODE = 4;

    private PageHeadBar headBar;

    private RelativeLayout loadingBar, refreshLayout;
    private ImageView loadingBack, loadingClose;
    private ProgressBar loadingProgressBar;
    private TextView refreshText;

    private WebView webView;
    private ProgressBar loadingProgress;

    private MyWebViewClient webViewClient;
    private WebViewFileChooseMenu fileChooserMenu;
    private CCResizeLayout resizeLayout;

    private InputFootBar inputTool = null;


    public static final String JS_PRE = "javascript:";
    public static final String FUNCTION_PARAM_TO_WEB = "";
    public static final String FUNCTION_REPLY_TO_WEB = "";

    /**
     * Camera target below Android 10, stored as a file path. It is set by activateCamera or by the
     * input bar's photo menu, and set to null after a camera result is delivered to a page
     * callback.
     */
    private String tmpTakePhotoName = "";
    /**
     * Camera target on Android 10 and up, stored as a MediaStore content URI string; the digits at
     * its end serve as the media id.
     */
    private String tmpTakePhotoUri = "";

    /**
     * Slide-in and slide-out animations for the input bar, built by initAnimations; both stay null
     * until it runs.
     */
    private TranslateAnimation showAnimation = null;
    private TranslateAnimation hideAnimation = null;

    private String currentUrl;
    /**
     * Decides headBar visibility when createWebView runs. The page can change it through the
     * loadUrl bridge call, but the header is only set when the view is created.
     */
    private boolean showNavbar = false;

    public static final int GET_IMAGE_VIA_CAMERA = 1;

    /**
     * Pending page file requests: uploadMessage for the single-URI openFileChooser path, and
     * uploadMessageAboveL for onShowFileChooser. Each is answered once and then set to null, and
     * onActResultWebView checks uploadMessageAboveL first.
     */
    private ValueCallback<Uri> uploadMessage = null;
    private ValueCallback<Uri[]> uploadMessageAboveL = null;

    /**
     * Set by the delayed part of error handling so that the loading bar and retry panel stay
     * visible when the blank page finishes; cleared at the next page start.
     */
    private boolean loadFailed = false;

    //************************* public method *************************************
    public ForumView(String url) {
        // The URL is normalized right away, but no views exist until onShow.
        setSourceUrl(url);
    }

    public boolean closeForumView() {
        return closeWebView();
    }

    public void dismissInputTool() {
        // inputTool exists only after createWebView, so this method and the bridge callbacks that
        // call it need onShow first.
        inputTool.hideWithAnimation(hideAnimation);
    }

    public void isLog(boolean isOpen) {
        // LogConfig.enabled is a static flag, so this switch applies to every reader of it, not
        // only to this view.
        LogConfig.enabled = isOpen;
    }

    /**
     * Returns true when the result belonged to this view. Results are routed by request code: the
     * camera code either builds a photo for the input bar or answers uploadMessage, the picker
     * code answers uploadMessage, the album code sends the encoded images to the page, and the
     * inner code reopens the photo panel.
     */
    public boolean onActResultWebView(int requestCode, int resultCode, final Intent data) {
        DyLog2.info(TAG, "onActResult, requestCode="
                + requestCode
                + ", resultCode="
                + resultCode
                + ", data="
                + (data == null ? "null" : (data.getData() + ", SDK=" + Build.VERSION.SDK_INT))
                + ", handleMsg="
                + uploadMessage
                + ", cameraPath="
                + tmpTakePhotoName
        );
        // A pending onShowFileChooser request takes precedence. handleMultiFileResult returns
        // false for codes other than picker and camera, and those codes then skip the switch
        // below.
        if (uploadMessageAboveL != null) {
            return handleMultiFileResult(requestCode, resultCode, data);
        }
        DyLog2.info(TAG, "mUploadMessageAboveL is null");

        switch (requestCode) {
            case ForumView.FILE_CHOOSE_INNER_CODE: {
                DyLog2.debug(TAG, "onActResultWebView: showPhotoPrepare");
                // The null check is needed because inputTool exists only after onShow.
                if (inputTool != null) {
                    inputTool.showPhotoPanel();
                }
                return true;
            }
            case ForumView.GET_IMAGE_VIA_CAMERA:
            case 65538: {
                // On Android 10 and up, a cancelled capture leaves behind the empty MediaStore row
                // inserted by createImageUri, so it is deleted here. Below Android 10 a cancel
                // falls through to the code below.
                if ((resultCode != Activity.RESULT_OK) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
                    if (!TextUtils.isEmpty(tmpTakePhotoUri)) {
                        Uri imageUri = Uri.parse(tmpTakePhotoUri);
                        if (imageUri != null) {
                            activity.getContentResolver().delete(imageUri, null, null);
                        }
                    }
                    return false;
                }
                // With no page request pending, the capture came from the input bar's photo menu,
                // so the picture joins the shared photo selection and the panel is shown. true is
                // returned even when the file below Android 10 does not exist.
                if (uploadMessage == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Example: a tmpTakePhotoUri ending in /media/42 gives display name 42,
                        // from which the send path rebuilds a MediaStore URI if the stored URI is
                        // null.
                        String imageId = extractDigits(tmpTakePhotoUri);
                        DyLog2.info("imageId is " + imageId + " mTempTakePhotoUriString " + tmpTakePhotoUri);
                        final Photo photo = new Photo();
                        photo.setDisplayName(imageId);
                        photo.setUri(Uri.parse(tmpTakePhotoUri));
                        photo.setKey(tmpTakePhotoName);
                        photo.setSortKey("");
                        photo.setPath(tmpTakePhotoName);
                        photo.setCount(0);
                        // select followed by commitSelection puts the photo into the visible set
                        // that sendMsgToWeb and the album reply read.
                        WebManager.getInstance().getPhotoSelector().select(photo);
                        WebManager.getInstance().getPhotoSelector().commitSelection();
                        DyLog2.debug(TAG, "SIZE=" + WebManager.getInstance().getPhotoSelector().getSelectedCount());
                        inputTool.showPhotoPanel();

                    } else if (new File(tmpTakePhotoName).exists()) {
                        String imageId = tmpTakePhotoName;
                        DyLog2.info("imageId is " + imageId);
                        final Photo photo = new Photo();
                        photo.setDisplayName(imageId);
                        photo.setUri(null);
                        photo.setKey(tmpTakePhotoName);
                        photo.setSortKey("");
                        photo.setPath(tmpTakePhotoName);
                        photo.setCount(0);
                        WebManager.getInstance().getPhotoSelector().select(photo);
                        WebManager.getInstance().getPhotoSelector().commitSelection();
                        DyLog2.debug(TAG, "SIZE=" + WebManager.getInstance().getPhotoSelector().getSelectedCount());
                        inputTool.showPhotoPanel();
                    }
                    return true;
                }

                // A non-OK result below Android 10 reaches this point and leaves result null, so
                // the page receives null.
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        //大于等于10到这里
                        result = Uri.parse(tmpTakePhotoUri);
                    } else {
                        String imagePath = tmpTakePhotoName;
                        if (new File(imagePath).exists()) {
                            result = Uri.parse("file://" + imagePath);
                            DyLog2.info(TAG, result.toString());
                        }
                    }
                }
                tmpTakePhotoName = null;
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
                return true;
            }

            case ForumView.FILE_CHOOSE_REPLY_CODE:
                // Builds {"images":[...]} from every visible selected photo. Below Android 10 each
                // image is encoded from its path key. On 10 and up it is decoded through its URI,
                // which is rebuilt from the display name as a media id when null, and the bitmap
                // is recycled right after encoding.
                JSONObject object = new JSONObject();
                PhotoSelector photoSelector = WebManager.getInstance().getPhotoSelector();
                int size = photoSelector.getVisibleCount();
                DyLog2.debug(TAG, "onActResultWebView: size=" + size);
                try {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < size; i++) {
                        Photo photo = (Photo) photoSelector.getVisible().getByIndex(i);
                        String encode;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            encode = ImageCompressor.toBase64DataUri(photo.getKey());
                        } else {
                            String imagePath = photo.getKey();
                            String mediaId = photo.getDisplayName();
                            Uri uri = photo.getUri();
                            if (uri == null) {
                                uri = Uri.withAppendedPath(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "" + mediaId);
                            }
                            Bitmap bitmap = ImageCompressor.loadBitmapFromUri(activity, uri, imagePath);
                            encode = ImageCompressor.bitmapToBase64(bitmap);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }

                        }
                        // A photo whose encoding is null is skipped with a toast, so the array can
                        // hold fewer entries than the selection.
                        if (encode == null) {
                            Toast.makeText(activity, activity.getString(StringRes.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
                        } else {
                            array.put(encode);
                        }
                    }
                    object.put("images", array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String content = object.toString();


                DyLog2.debug("", "ForumView, sdkInt: " + Build.VERSION.SDK_INT);
                // evaluateJavascript exists from KitKat on; older versions run the script through
                // loadUrl instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    DyLog2.error(FUNCTION_REPLY_TO_WEB + "" + content + "')");
                    webView.evaluateJavascript(FUNCTION_REPLY_TO_WEB + "" + content + "')", null);
                } else {
                    final String url;
                    url = FUNCTION_REPLY_TO_WEB + "" + content + "')";
                    DyLog2.error("sendMsgToWeb url : " + url);
                    webView.loadUrl(url);
                }
                // The selection is cleared after sending; this case then breaks, so the method
                // returns false.
                photoSelector.clearSelection();
                break;

            case FILE_CHOOSE_RESULT_CODE:
            case 65537: {
                // Returns false when no single-URI request is pending, leaving the result to the
                // host.
                if (uploadMessage == null) {
                    return false;
                }
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (null == data) {
                        result = null;
                    } else {
                        result = data.getData();
                        DyLog2.info(TAG, "StartsWith:" + String.valueOf(result).startsWith("content://"));
                        if (result != null && result.toString().startsWith("content://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                result = UriPathUtils.getPath(activity, result);
                            } else {
                                result = AlbumManager.getPath(activity, result);
                            }
                            DyLog2.info(TAG, result.toString());
                        }
                    }

                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
                return true;
            }


        }
        // Reached for unknown request codes and after the album case.
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results must be forwarded here for the PermissionController callbacks in
        // requestCameraPermission and showFileChooserMenu to fire.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * @param parentLayout rootView's parent
     * @return rootView
     */
    public View onShow(final Activity activity, final RelativeLayout parentLayout) {
        // Returns null and creates nothing when either argument is null. The pre-draw listener
        // removes itself first, so the screen size is recorded once, from the parent's measured
        // width and height at its first draw, which comes after createWebView has already run.
        if (activity != null && parentLayout != null) {
            parentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    parentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    int width = parentLayout.getWidth();
                    int height = parentLayout.getHeight();
                    ScreenUtil.initScreenSize(activity, width, height);

                    return true;
                }
            });
            return createWebView(activity, parentLayout);
        } else {
            return null;
        }

    }

    /**
     * @param height input bar height
     */
    public void sendInputBarHeight(final int height) {
        // Builds a script URL from the prefix constant, the height and a closing quote and
        // parenthesis; a height of 120 gives the prefix followed by 120').
        final String url = FUNCTION_PARAM_TO_WEB + "" + height + "')";
        webView.loadUrl(url);
    }

    /**
     * @param content text content
     */

    public void sendMsgToWeb(final String content) {
        // Called on the executor thread by the input bar's send listener, so images are encoded
        // off the main thread while the toast and WebView calls are posted to the UI thread. The
        // payload has the shape {"images":[base64...],"content":text}.
        JSONObject object = new JSONObject();
        final PhotoSelector photoSelector = WebManager.getInstance().getPhotoSelector();
        WebManager.getInstance().getStorageDir(activity);
        try {
            JSONArray array = new JSONArray();


            int size = photoSelector.getVisibleCount();
            for (int i = 0; i < size; i++) {
                Photo photo = (Photo) photoSelector.getVisible().getByIndex(i);
                String encode;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    encode = ImageCompressor.toBase64DataUri(photo.getKey());
                } else {
                    String imagePath = photo.getKey();
                    String mediaId = photo.getDisplayName();
                    Uri uri = photo.getUri();
                    if (uri == null) {
                        uri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "" + mediaId);
                    }
                    Bitmap bitmap = ImageCompressor.loadBitmapFromUri(activity, uri, imagePath);
                    encode = ImageCompressor.bitmapToBase64(bitmap);
                    DyLog2.info("encode is " + encode);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                }
                if (encode == null) {
                    // This method runs off the main thread, so the toast is posted to the UI
                    // thread; the photo is left out of the array.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getString(StringRes.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    array.put(encode);
                }
            }
            object.put("images", array);
            object.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added before each quote would be doubled too. Example: a'b\c becomes a\'b\\c.
        final String jsonText = object.toString();
        // escape for the single-quoted JS string literal
        final String jsPostText = FUNCTION_PARAM_TO_WEB + "('"
                + jsonText.replace("\\", "\\\\").replace("'", "\\'") + "')";
        DyLog2.error("sendMsgToWeb url : " + jsPostText.length() + " content is " + jsPostText);


        // After the script is loaded, the selection is cleared and the input bar goes back to its
        // tool panel with its photo list refreshed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(jsPostText);
                photoSelector.clearSelection();
                inputTool.showToolPanel();
                inputTool.refreshPhotoPanel();
            }
        });

    }

    public void setOnWebViewCloseCallback(OnWebViewCloseCallBack callback) {
        // Stored in WebManager as a static value; closeWebView calls it and then resets
        // WebManager.
        WebManager.setCloseCallBack(callback);
    }

    /**
     * Read by the client callbacks at each page start and finish, so a change takes effect from
     * the next page event.
     */
    public void setPattern(int pattern) {
        this.pattern = pattern;
        DyLog2.debug(TAG, "WithInputToolWebActivity setPattern:" + this.pattern);
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        if (sourceUrl == null) {
            this.sourceUrl = "";
        }
        this.sourceUrl = this.sourceUrl.trim();
        this.sourceUrl = normalizeUrl(this.sourceUrl);
    }

    /**
     * Below Android 10 this path is both the camera output and the file whose existence
     * onActResultWebView checks.
     */
    public void setTmpTakePhotoName(String name) {
        DyLog2.debug(TAG, "setTmpTakePhotoName: " + name);
        this.tmpTakePhotoName = name;
    }

    public void showInputTool(boolean disableGallery, boolean disableAt, boolean showKeyboard) {
        // Uses the slide-in animation, which is null until initAnimations has run.
        inputTool.showWithAnimation(showAnimation, disableGallery, disableAt, showKeyboard);
    }

    public View onShow(final Activity activity, final RelativeLayout parentLayout, int width, int height) {
        if (activity != null && parentLayout != null) {
            // The size is recorded at once rather than at the first draw, as the other onShow
            // does.
            ScreenUtil.initScreenSize(activity, width, height);
            return createWebView(activity, parentLayout);
        } else {
            return null;
        }


    }

    public void setOnWebViewCallback(OnWebCallBack callback) {
    }


    //**************************** private method ******************************

    private void initAnimations() {
        // Y offsets are relative to the bar itself. Show moves from one full bar height below into
        // place, and hide moves from its place to one bar height below, each over 500 ms.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        showAnimation.setDuration(500);

        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f
        );
        hideAnimation.setDuration(500);
    }

    private void initJsBridge() {
        // Each callback below is wrapped in its own JSKit and registered on the WebView, so page
        // scripts can drive the input bar, navigation, photo preview and the album.
        JSKit.JsCallback disableTool = new JSKit.JsCallback() {
            @Override
            public void onCall(final String data) {
                DyLog2.info("");
                dismissInputTool();
            }
        };

        JSKit.JsCallback enableTool = new JSKit.JsCallback() {
            @Override
            public void onCall(final String data) {
                DyLog2.info("");
                // disableImg stays false if the payload is not JSON or lacks the key, because
                // getBoolean throws for a missing key.
                boolean disableImg = false;
                try {
                    JSONObject object = new JSONObject(data);
                    disableImg = object.getBoolean("disableImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool( disableImg, false, false);
            }
        };
        JSKit.JsCallback popToKeyboard = new JSKit.JsCallback() {
            @Override
            public void onCall(final String data) {

                DyLog2.info("");
                boolean disableimg = false;
                boolean disableAt = false;
                boolean isKeyboard = false;
                // Keys are read in order, so a payload without disableAt keeps the parsed
                // disableImg and leaves the remaining flags false.
                try {
                    JSONObject object = new JSONObject(data);
                    disableimg = object.getBoolean("disableImg");
                    disableAt = object.getBoolean("disableAt");
                    isKeyboard = object.getBoolean("isShowKeyboard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool( disableimg, disableAt, isKeyboard);
            }
        };

        JSKit.JsCallback loadUrlCallback = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                try {
                    JSONObject object = new JSONObject(data);
                    String url = object.getString("url");
                    DyLog2.info(TAG, "onClickCallBack url " + url);
                    // showNavbar is set before the URL check, so an ignored URL still changes it.
                    // Only http and https URLs are loaded, and the photo selection is cleared
                    // after a load starts.
                    showNavbar = object.getBoolean("showNavbar");
                    if (!isWebUrl(url)) {
                        DyLog2.info(TAG, "onClickCallBack ignored url " + url);
                        return;
                    }
                    webView.loadUrl(url);
                    WebManager.getInstance().getPhotoSelector().clearSelection();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        JSKit.JsCallback dismissKeyboard = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                inputTool.hideKeyboard();
            }
        };

        JSKit.JsCallback setSendText = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                inputTool.resetMode();
            }
        };
        JSKit.JsCallback resetMode = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                inputTool.hideKeyboard();
                inputTool.resetMode();
            }
        };
        JSKit.JsCallback dismissKeyboardAndTool = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                inputTool.hideKeyboard();
                dismissInputTool();
            }
        };
        JSKit.JsCallback previewPhoto = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                try {
                    JSONObject object = new JSONObject(data);
                    // images arrives as a string that holds a JSON array, and index as a numeric
                    // string; for example {"images":"[\"a\",\"b\"]","index":"1"} opens the preview
                    // at the second URL.
                    JSONArray imgArr = new JSONArray(object.getString("images"));
                    String index = object.getString("index");
                    ArrayList<String> urlArr = new ArrayList<String>();
                    for (int i = 0; i < imgArr.length(); i++) {
                        urlArr.add(imgArr.getString(i));
                    }
                    DyLog2.info("urlArr is " + urlArr.toString());
                    int indexI = Integer.valueOf(index).intValue();
                    ActivitySwitcher.switchToPhotoPreviewActivity(activity, indexI, urlArr, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        JSKit.JsCallback pageBack = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                goWebViewBack();
                dismissInputTool();
            }
        };
        JSKit.JsCallback closeWeb = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                DyLog2.info("");
                closeWebView();
            }
        };
        JSKit.JsCallback requestAlbum = new JSKit.JsCallback() {
            @Override
            public void onCall(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // maxSelectNum and isEditMode are required; if either is missing,
                    // JSONException is thrown and no album opens. The album's result comes back
                    // through onActResultWebView under FILE_CHOOSE_REPLY_CODE.
                    int maxSelectNum = object.getInt("maxSelectNum");
                    int isEditMode = object.getInt("isEditMode");
                    DyLog2.debug(maxSelectNum + "," + isEditMode);
                    Intent intent = new Intent(activity, PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", maxSelectNum);
                    intent.putExtra("from", false);
                    intent.putExtra("code", ForumView.FILE_CHOOSE_REPLY_CODE);
                    activity.startActivityForResult(intent, ForumView.FILE_CHOOSE_REPLY_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        JSKit dismissToolKit = new JSKit(activity, disableTool);
        JSKit popToolKit = new JSKit(activity, enableTool);
        JSKit popToolAndKeyboard = new JSKit(activity, popToKeyboard);
        JSKit loadUrlKit = new JSKit(activity, loadUrlCallback);
        JSKit dismissKeyboardKit = new JSKit(activity, dismissKeyboard);
        JSKit popKeyboardKit = new JSKit(activity, setSendText);
        JSKit popKeyboardAndTextKit = new JSKit(activity, resetMode);
        JSKit dismissKeyboardAndToolKit = new JSKit(activity, dismissKeyboardAndTool);
        JSKit previewPhotoKit = new JSKit(activity, previewPhoto);
        JSKit pageBackKit = new JSKit(activity, pageBack);
        JSKit closeWebKit = new JSKit(activity, closeWeb);
        JSKit requestAlbumKit = new JSKit(activity, requestAlbum);
        // On API 11 to 16 these three interface names are removed before the bridge objects are
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Registration happens before createWebView calls loadUrl, so the first page load already
        // sees these interfaces.
        webView.addJavascriptInterface(pageBackKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(loadUrlKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(previewPhotoKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(popToolKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(popToolAndKeyboard, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(dismissToolKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(closeWebKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(dismissKeyboardKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(popKeyboardKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(popKeyboardAndTextKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(dismissKeyboardAndToolKit, FUNCTION_PARAM_TO_WEB);

        webView.addJavascriptInterface(requestAlbumKit, FUNCTION_PARAM_TO_WEB);
    }

    private View createWebView(Activity activity, RelativeLayout parentLayout) {
        // The order matters. The fields and permissionHelper are set before any callback can run,
        // the WebView is configured and bridged before the first loadUrl, and inputTool exists
        // before dismissInputTool, attaching rootView and binding listeners.
        this.activity = activity;
        this.parentLayout = parentLayout;
        executor = Executors.newSingleThreadExecutor();

        WebManager.getInstance().ready = true;

        permissionHelper = new PermissionController();

        EmoticonPool.getInstance(activity);

        rootView = View.inflate(activity, LayoutRes.sdk_activity_web_withinput, null);

        headBar = (PageHeadBar) rootView.findViewById(IdRes.page_head_bar);
        loadingBar = (RelativeLayout) rootView.findViewById(IdRes.loading_bar);
        loadingBack = (ImageView) rootView.findViewById(IdRes.loading_back);
        loadingClose = (ImageView) rootView.findViewById(IdRes.loading_close);

        // showNavbar is read only here, so later bridge changes do not show or hide the header.
        if (showNavbar) {
            headBar.setVisibility(View.VISIBLE);
        } else {
            headBar.setVisibility(View.GONE);
        }

        loadingProgressBar = (ProgressBar) rootView.findViewById(IdRes.loading_progressbar);
        refreshLayout = (RelativeLayout) rootView.findViewById(IdRes.rl_refresh);
        refreshText = (TextView) rootView.findViewById(IdRes.tv_refresh);
        // The retry panel starts hidden; onReceivedError and a finished about:blank page reveal
        // it.
        refreshLayout.setVisibility(View.GONE);

        refreshText.setText(Html.fromHtml("" + activity.getString(StringRes.web_sdk_click_to_retry) + ""));

        webView = (WebView) rootView.findViewById(IdRes.webbroswer);

        webViewClient = new MyWebViewClient(webView);
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new MyWebChromeClient());

        // JavaScript, DOM storage and database storage are on for the page's scripts, while saving
        // passwords and form data is off.
        WebSettings settings = webView.getSettings();

        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        String appCachePath = activity.getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        // 100 * 1024 * 1024 = 104,857,600 bytes, kept under the app's cache directory.
        settings.setAppCacheMaxSize(100 * 1024 * 1024); //100MB
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // A fixed token is appended to the platform's default user agent for every request from
        // this WebView.
        String userAgent = settings.getUserAgentString();
        userAgent += " DyMessenger/1.3";
        settings.setUserAgentString(userAgent);

        // The mixed-content setting exists from Lollipop on; compatibility mode lets some
        // plain-HTTP subresources load on HTTPS pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        initJsBridge();
        loadingProgress = (ProgressBar) rootView.findViewById(IdRes.loading_progress);
        loadingProgress.setProgress(0);
        loadingProgress.setVisibility(View.GONE);
        currentUrl = sourceUrl;
        DyLog2.debug(TAG, "WithInputToolWebActivity loadUrl:" + currentUrl);

        webView.loadUrl(currentUrl);
        resizeLayout = (CCResizeLayout) rootView.findViewById(IdRes.webbroswer_view);

        // Sends run on the executor through sendMsgToWeb. A photo chosen from the bar's menu is
        // stored as a URI string on Android 10 and up, or else as a file path, matching what
        // onActResultWebView reads for the camera code.
        inputTool = new InputFootBar(activity, rootView, resizeLayout, new InputFootBar.SendListener() {
            @Override
            public void onSend(final String msg) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendMsgToWeb(msg);
                    }
                });
            }
        }, new PhotoChannelMenu.OnPhotoChosenListener() {
            @Override
            public void onPhotoChosen(String path) {
                DyLog2.info("photoChannelMenu " + path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tmpTakePhotoUri = path;
                } else {
                    setTmpTakePhotoName(path);
                }
            }
        });

        // When the keyboard state changes while a panel is open, refreshMode is posted so that it
        // runs after the current layout pass.
        resizeLayout.setCCResizeLayoutCallBack(new OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean visible, int keyboardHeight) {
                if (inputTool.isPanelOpen()) {
                    resizeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            inputTool.refreshMode();
                        }
                    });
                }
            }
        });

        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the original source URL, not the last page visited.
                webView.loadUrl(sourceUrl);
            }
        });
        // initAnimations has not run yet, so hideAnimation is still null when the bar is first
        // hidden here.
        dismissInputTool();
        // rootView is attached only after setup is done; closeWebView later removes it.
        this.parentLayout.addView(rootView);
        initAnimations();

        bindClickListeners();

        return rootView;
    }

    private void bindClickListeners() {
        headBar.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right header button pops the top of WebManager's activity stack, and the
                // left one closes this view.
                WebManager.getInstance().getActivityStack().popTop();
            }
        });
        headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });

        loadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading bar's back button steps back in history first and closes the view
                // only when there is no history.
                if (!goWebViewBack()) {
                    closeWebView();
                }
            }
        });

        loadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView();
            }
        });
    }
    /**
     * Handles results while an onShowFileChooser request is pending, and returns false for other
     * request codes without answering the callback. A non-OK or data-less picker result, or a
     * cancelled camera, still answers with null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean handleMultiFileResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case FILE_CHOOSE_RESULT_CODE:
            case 65537: {
                Uri[] results = null;


                if (data != null && resultCode == Activity.RESULT_OK) { //解析单选或者多选,data.getDataString()是单选时获取的
                    String dataString = data.getDataString();
                    DyLog2.info(TAG, "onActResultWebViewAboveLollipop data is " + dataString);
                    // When both clip data and a data string are present, the single URI from the
                    // data string replaces the clip array.
                    ClipData clipData = data.getClipData();  //获取多选的
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        DyLog2.info(TAG, "onActResultWebViewAboveLollipop clipData.getItemCount() is " + clipData.getItemCount());
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            results[i] = uri;
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    if (results != null) {
                        DyLog2.debug(TAG, "onActResultWebViewAboveLollipop results.length is " + results.length);
                    } else {
                        DyLog2.debug(TAG, "onActResultWebViewAboveLollipop results is null");
                    }

                    if (results != null) {
                        for (Uri result : results) {
                            if (result != null) {
                                DyLog2.info(TAG, "uri.toString " + result.toString());
                            }
                            if (result != null && result.toString().startsWith("content://")) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    result = UriPathUtils.getPath(activity, result);
                                } else {
                                    result = AlbumManager.getPath(activity, result);
                                }
                                DyLog2.info(TAG, result.toString());
                            }

                        }
                    }
                }

                // Answered once and released, so the page can open another chooser.
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
                DyLog2.info(TAG, "onActResultWebViewAboveLollipop mUploadMessageAboveL = null");

                return true;
            }

            case GET_IMAGE_VIA_CAMERA:
            case 65538: {
                Uri[] results1 = null;

                if (resultCode == Activity.RESULT_OK) {
                    String imagePath = tmpTakePhotoName;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        results1 = new Uri[]{Uri.parse(tmpTakePhotoUri)};

                    } else if (new File(imagePath).exists()) {
                        results1 = new Uri[]{Uri.parse("file://" + imagePath)};

                    }

                }


                DyLog2.debug(TAG, "onActResultWebView " + tmpTakePhotoName);
                uploadMessageAboveL.onReceiveValue(results1);
                DyLog2.debug(TAG, "onActResultWebView onReceiveValue");

                tmpTakePhotoName = null;
                uploadMessageAboveL = null;

                DyLog2.info(TAG, "onActResultWebViewAboveLollipop GET_IMAGE_VIA_CAMERA mUploadMessageAboveL = null");

                return true;
            }
        }

        return false;
    }


    /**
     * Removes the view and sets rootView to null, so repeated calls return false. The close
     * callback fires, and WebManager is reset, only when a callback is registered. The delayed
     * error handler checks rootView so it does nothing after a close.
     */
    private boolean closeWebView() {
        if (rootView != null) {
            parentLayout.removeView(rootView);
            rootView = null;
            if (WebManager.getCloseCallBack() != null) {
                WebManager.getCloseCallBack().callBack();
                WebManager.getInstance().reset();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also hides the input bar after going back. Returns false when there is no history, so
     * callers can close instead.
     */
    private boolean goWebViewBack() {
        DyLog2.debug(TAG, "onWebViewBack: canGoBack=" + webView.canGoBack());
        if (webView.canGoBack()) {
            webView.goBack();
            dismissInputTool();
            return true;
        } else {
            return false;
        }
    }

    private boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private String normalizeUrl(String updateUrl) {
        if (updateUrl == null) updateUrl = "";
        String preUrl = null;
        try {
            preUrl = new URI(updateUrl).getScheme();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
        if (TextUtils.isEmpty(preUrl)) {
            updateUrl = "http://" + updateUrl;
        }

        return updateUrl;
    }

    /**
     * A null title falls back to the WebView's own title. Empty titles and about:blank are
     * ignored, so the header keeps its previous title.
     */
    private void updateTitle(String title) {
        if (title == null) {
            title = webView.getTitle();
        }

        if (title == null || title.length() == 0 || title.equals("about:blank") || title.matches("")) {
            return;
        }
        headBar.setTitle(title);

    }


    /**
     * Starts the camera on a new target. On Android 10 and up the target is a MediaStore row from
     * createImageUri, kept in tmpTakePhotoUri, and the file built here is only logged. Below 10
     * the file path is kept through setTmpTakePhotoName.
     */
    private void activateCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String savePath = Environment.getExternalStorageDirectory().getPath();
                if (!PermissionController.hasAllPermissions(activity,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    // Without both storage permissions, the shared storage root is replaced by the
                    // app-specific external directory, which needs neither.
                    savePath = activity.getExternalFilesDir(null).getPath();
                    DyLog2.info("test", "change external to internal");
                }
                DyLog2.info("path is", savePath);
                // The file is named after the current time in milliseconds plus .jpg, inside a
                // cache subfolder that mkdirs creates along with any missing parents.
                savePath += File.separator + "cache" + File.separator;
                File saveDir = new File(savePath);
                if (!saveDir.exists()) {
                    saveDir.mkdirs();
                }

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String fileName = "" + System.currentTimeMillis() + ".jpg";
                File file = new File(saveDir, fileName);
                DyLog2.debug(TAG, "activateCamera " + file.getAbsolutePath());
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //高版本到了这里
                    uri = createImageUri();
                    DyLog2.info(TAG, "createImageUri " + uri.toString());
                    tmpTakePhotoUri = uri.toString();
                } else {
                    setTmpTakePhotoName(file.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = activity.getPackageName() + ".fileprovider";
                        uri = FileProvider.getUriForFile(activity, authority, file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                }
                openCameraIntent.putExtra("orientation", 0);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                activity.startActivityForResult(openCameraIntent, GET_IMAGE_VIA_CAMERA);
            } catch (Exception e) {
                // Any exception while preparing or launching, such as having no camera activity,
                // ends here with a toast.
                DyLog2.error(TAG, "catch exception: " + e.getMessage().toString());
                Toast.makeText(activity, activity.getString(StringRes.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getString(StringRes.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Drives the loading indicators, retry panel, title and currentUrl from WebView page events,
     * and leaves URL routing to SdkWebViewClient.
     */
    class MyWebViewClient extends SdkWebViewClient {

        public MyWebViewClient(WebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Indicators are hidden here only at full progress;
            // MyWebChromeClient.onProgressChanged also hides them when progress reaches 100.
            if (webView.getProgress() >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }
            if (pattern == 0 && !loadFailed) {
                DyLog2.info(TAG, "webViewOpt, pageFinished loading bar GONE");
                loadingBar.setVisibility(View.GONE);
            }
            currentUrl = url;
            String title = webView.getTitle();
            updateTitle(title);
            DyLog2.info(TAG, "webViewOpt, pageFinished, progress=" + webView.getProgress()
                    + ", url=" + url
                    + ", pattern=" + pattern);
            // about:blank is what onReceivedError loads after a failure, so when it finishes the
            // loading bar and retry panel are shown.
            if (url.equals("about:blank")) {
                loadingBar.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new load clears the failure flag and hides the retry panel.
            loadFailed = false;
            refreshLayout.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingProgress.setProgress(0);
            loadingProgress.setVisibility(View.VISIBLE);
            if (pattern != 0) {
                loadingBar.setVisibility(View.VISIBLE);
            }
            DyLog2.info(TAG, "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            // Two error codes go to the superclass. Any other error shows a toast and hides
            // progress, and 750 ms later, if the view is still open, it marks the load as failed,
            // hides the input bar and loads about:blank.
            if (errorCode != -10 && errorCode != -3) {
                Toast.makeText(activity, activity.getString(StringRes.web_sdk_network_error), Toast.LENGTH_SHORT).show();
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                //reset page with delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rootView != null) {
                                    loadingBar.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    loadFailed = true;
                                    dismissInputTool();
                                    webView.loadUrl("about:blank");
                                }
                            }
                        });
                    }
                }, 750);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            DyLog2.info(TAG, "webViewOpt, pageError, errorCode=" + errorCode
                    + ", desc=" + description + ", url=" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The load waits for the user: the continue button calls proceed and the cancel button
            // calls cancel.
            DyLog2.error(TAG, "SslError " + error.toString());

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setMessage(StringRes.web_sdk_ssl_error);
            builder.setPositiveButton(StringRes.web_sdk_ssl_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(StringRes.web_sdk_ssl_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Records the URL and focuses the view; whether the load is overridden is left to
            // SdkWebViewClient.
            currentUrl = url;
            view.requestFocus();
            DyLog2.info(TAG, "webViewOpt, pageOverride, url=" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Does the same as the string overload, for the request-object form used from API 24
            // on.
            currentUrl = request.getUrl().toString();
            view.requestFocus();
            DyLog2.info(TAG, "N shouldOverrideUrlLoading WebView url  " + view.getUrl());
            DyLog2.info(TAG, "N webViewOpt, pageOverride, url=" + request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Reports progress to the activity and the inline bar, forwards titles to the header, and
     * stores file-chooser requests in the pending callbacks.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Also passes the progress on to the activity's window progress.
            activity.setProgress(newProgress);
            if (newProgress >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                loadingProgress.setVisibility(View.GONE);
                // Same rule as onPageFinished: with pattern 0, the loading bar is hidden at full
                // progress unless the last load failed.
                if (pattern == 0 && !loadFailed) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                loadingProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
            DyLog2.debug(TAG, "MyWebChromeClient onReceivedTitle: " + title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            DyLog2.info(TAG, "MyWebChromeClient webViewOpt, receiveTouchIconUrl, url=" + url + ", precomposed=" + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        // file upload callback (Android 5.0+)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            DyLog2.info(TAG, "MyWebChromeClient WebBroswerView, Android version 5.0+");
            if (filePathCallback == null) {
                DyLog2.info(TAG, "filePathCallback is null");
            }
            uploadMessageAboveL = filePathCallback;
            showFileChooserMenu("image/*");
            return true;
        }

        // file upload callback for older WebViews (hidden method)
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // The oldest variant, which forwards with an empty accept type.
            DyLog2.info(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0-");
            openFileChooser(uploadMsg, "");
        }

        // file upload callback for older WebViews (hidden method)
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            DyLog2.info(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0+" + acceptType);
            uploadMessage = uploadMsg;
            showFileChooserMenu("image/*");
        }

        // file upload callback for older WebViews (hidden method)
        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // capture is ignored; the call goes on to the two-argument form.
            DyLog2.info(TAG, "MyWebChromeClient WebBroswerView, Android version 4.1+");
            openFileChooser(uploadMsg, acceptType);
        }
    }

}
