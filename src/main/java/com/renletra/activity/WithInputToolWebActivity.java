/*
 * Hosts a web page in a WebView next to a native input bar, and sends the typed text and the
 * selected photos back to the page as one JSON call. The page shows, hides and configures that bar
 * through named JavaScript bridge objects. onCreate reads the URL and enter mode from the intent,
 * then runs initAnimations, initViews and initListeners in that order, because each step uses
 * views or animations that the one before it set up. When the page asks for a file upload, the
 * chrome client stores the page's callback in fileChooserCallback and opens a gallery or camera
 * menu. handleActivityResult later answers that callback, or, when none is pending, adds the
 * camera photo to the shared photo selector. A send runs on a single-thread executor that
 * base64-encodes each visible photo, then switches to the UI thread to call the page and clear the
 * selection.
 */
package com.renletra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.webres.image.WebManager;
import app.photo.Photo;
import app.storage.PhotoSelector;

import com.renletra.misc.AlbumManager;
import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageCompressor;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.misc.UriPathUtils;
import com.renletra.widget.BasePopup;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.JSKit;
import com.renletra.widget.OnStateChangeListener;
import com.renletra.widget.PhotoChannelMenu;
import com.renletra.widget.WebViewFileChooseMenu;
import com.renletra.widget.bar.InputFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web activity with input tool support
 */
public class WithInputToolWebActivity extends BaseActivity {
    private static final String TAG = WithInputToolWebActivity.class.getSimpleName();

    private PageHeadBar pageHeadBar = null;
    private RelativeLayout loadingBar = null;
    private ImageView loadingBack = null;
    private ImageView loadingClose = null;
    private WebView webView = null;
    private ProgressBar loadingProgressBar = null;
    private RelativeLayout refreshLayout = null;
    private TextView refreshText = null;
    private ProgressBar progressBar = null;
    private MyWebViewClient webViewClient;
    /**
     * Created at the very end of onCreate. sendImagesToWeb runs on it so that image encoding stays
     * off the UI thread, and its single thread runs sends one after another in the order they were
     * submitted.
     */
    private ExecutorService executor;

    // File chooser
    WebViewFileChooseMenu fileChooserMenu = null;

    // Layout
    private CCResizeLayout webViewLayout = null;

    /**
     * Set to initialUrl when initViews first loads, then replaced on every overridden navigation
     * and every finished page.
     */
    private String currentUrl = null;
    /**
     * Stays null until setInitialUrl runs in onCreate, and after that it is never null. The
     * refresh link reloads it after a load error.
     */
    private String initialUrl = null;
    /**
     * Comes from the key_enter extra, defaulting to 0. The loading bar is hidden after a finished
     * page only when this is 0; any other value leaves it on screen.
     */
    private int enterMode = 0;

    // Input tool
    private InputFootBar inputTool = null;

    // Camera
    private String cameraPath = "";
    /**
     * On Android Q and later, the camera result and the photo-channel choice are tracked through
     * this content URI string. Below Q, cameraPath holds a file path instead. handleActivityResult
     * reads whichever field matches the running SDK.
     */
    private String cameraUriString = "";

    // Animations
    private TranslateAnimation slideInAnimation = null;
    private TranslateAnimation slideOutAnimation = null;

    // File chooser callback
    private ValueCallback<Uri> fileChooserCallback = null;

    /**
     * Request camera permission, then take a photo
     */
    private void requestCameraPermission() {
        // Only the camera permission is checked here. Storage access is checked separately in
        // takePhoto, which falls back to the app's own files directory.
        if (!PermissionController.hasAllPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            new PermissionController().requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    new PermissionController.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            DyLog2.info("WebBrowser", "request Camera Permission allow33");
                            takePhoto();
                        }

                        @Override
                        public void onDenied() {
                            // A refused permission still has to answer the page's pending upload:
                            // passing null ends it with no file, and clearing the field stops a
                            // second answer.
                            if (fileChooserCallback != null) {
                                fileChooserCallback.onReceiveValue(null);
                                fileChooserCallback = null;
                            }
                        }
                    });
            return;
        }
        takePhoto();
    }

    private void pickFile(String type) {
        String mimeType = type == null || type.equals("") ? "*/*" : type;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType(mimeType);
        startActivityForResult(intent, 2);
    }

    private void showFileChooserMenu(String type) {
        DyLog2.debug("WebBrowser", "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + type);
        // The menu is built once and reused on later calls. The listener asks the menu for its
        // MIME type at pick time instead of capturing the type argument, so each showMenu call can
        // change it.
        BasePopup menu = fileChooserMenu;
        if (menu == null) {
            fileChooserMenu = new WebViewFileChooseMenu(this, new WebViewFileChooseMenu.OnFileChosenListener() {
                @Override
                public void onChoice(int mode) {
                    DyLog2.info("WebBrowser", "choose file mode1 = " + mode);
                    // A cancel must still release the pending upload with null, as the
                    // denied-permission path does, or the page keeps waiting on its callback.
                    if (mode == 1) {
                        // Pick from gallery
                        pickFile(fileChooserMenu.getMimeType());
                    } else if (mode == 2) {
                        // Take a photo
                        requestCameraPermission();
                    } else {
                        // Cancelled
                        if (fileChooserCallback != null) {
                            fileChooserCallback.onReceiveValue(null);
                            fileChooserCallback = null;
                        }
                    }
                }
            }, LayoutRes.sdk_webview_file_choose_menu);
        }
        fileChooserMenu.showMenu(type, getWindow().getDecorView());
    }

    /**
     * Inserts an empty MediaStore image row and returns its content URI for the camera to write
     * into. The row goes to external storage when it is mounted and to internal storage otherwise.
     * A cancelled shot later deletes this row in handleActivityResult.
     */
    private Uri createImageUri() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }
        return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }

    private String extractDigits(String text) {
        return Pattern.compile("[^0-9]").matcher(text).replaceAll("").trim();
    }

    private void initAnimations() {
        // Moves the bar from one full bar height below its place up to its resting position over
        // 500 ms. slideOutAnimation runs the same path in reverse. showInputTool and hideInputTool
        // hand these to the input bar.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(500);

        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        slideOutAnimation.setDuration(500);
    }

    /**
     * JavaScript bridge implementation
     */
    private void initJsBridge() {
        // dismissToolWeb2C: 隐藏输入工具
        JSKit dismisstoolweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("dissmisstoolweb2c->dissinputInputTool");
                        hideInputTool();
                    }
                });

        // replyWeb2C: 显示输入工具（默认配置）
        JSKit replyweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("replyweb2c->showInputTool");
                        boolean disableImg = false;
                        // getBoolean throws when the key is missing or the JSON is invalid, so the
                        // default false is kept and the bar still opens with images enabled.
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            disableImg = jsonObject.getBoolean("disableImg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showInputTool(disableImg, false, false);
                    }
                });

        // replyWithParamWeb2C: 显示输入工具（带参数）
        JSKit replywithparamweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("replywithparamweb2c->showInputToolWithParam");
                        boolean disableImg = false;
                        boolean disableAt = false;
                        boolean isShowKeyboard = false;
                        // Keys are read in order, so the first missing key leaves itself and every
                        // later flag false, while earlier ones keep their parsed values. For
                        // example, {"disableImg":true} opens the bar with images disabled, @
                        // enabled and no keyboard.
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            disableImg = jsonObject.getBoolean("disableImg");
                            disableAt = jsonObject.getBoolean("disableAt");
                            isShowKeyboard = jsonObject.getBoolean("isShowKeyboard");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showInputTool(disableImg, disableAt, isShowKeyboard);
                    }
                });

        // newSwitchWeb2C: 新开WebView
        JSKit newswitchweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("newswitchweb2c->swithNewWebView");
                        // Both url and showNavbar are required. If either is missing, the
                        // exception is caught and no new activity opens.
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String url = jsonObject.getString("url");
                            boolean showNavbar = jsonObject.getBoolean("showNavbar");
                            ActivitySwitcher.switchToWithInputWebActivity(
                                    WithInputToolWebActivity.this, url, showNavbar);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // hideSoftInputWeb2C: 隐藏键盘
        JSKit hidesoftinputweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("hidesoftinputweb2c->hideSoftInput");
                        inputTool.hideKeyboard();
                    }
                });

        // hideFunctionViewWeb2C: 隐藏功能面板
        JSKit hidefunctionviewweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("hidefunctionviewweb2c->hideTools");
                        inputTool.resetMode();
                    }
                });

        // hideInputAndToolsWeb2C: 隐藏键盘和功能面板
        JSKit hideinputandtoolsweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("hideinputandtoolsweb2c->hideInputAndTools");
                        inputTool.hideKeyboard();
                        inputTool.resetMode();
                    }
                });

        // hideInputAndSoftsWeb2C: 隐藏输入工具和键盘
        JSKit hideinputandsoftsweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("hideinputandsoftsweb2c->hideInputAndSoft");
                        inputTool.hideKeyboard();
                        hideInputTool();
                    }
                });

        // switchPhotoPreviewWeb2C: 打开图片预览
        JSKit switchphotopreviewweb2c = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("switchphotopreviewweb2c->switchPhotoPreview");
                        try {
                            // images is parsed from its string form into a list of URLs, and index
                            // is parsed as an integer for the preview. For example,
                            // {"images":"[\"a.jpg\",\"b.jpg\"]","index":"1"} opens the preview
                            // with both URLs and index 1.
                            JSONObject object = new JSONObject(jsonStr);
                            JSONArray array = new JSONArray(object.getString("images"));
                            String index = object.getString("index");
                            ArrayList<String> urlArray = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                urlArray.add(array.getString(i));
                            }
                            Log.i(TAG, "urls is " + urlArray.toString());
                            ActivitySwitcher.switchToPhotoPreviewActivity(
                                    WithInputToolWebActivity.this,
                                    Integer.valueOf(index),
                                    urlArray, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // closeCurrentWeb2C: 关闭当前WebView
        JSKit closecurrent = new JSKit(WithInputToolWebActivity.this,
                new JSKit.JsCallback() {
                    @Override
                    public void onCall(String jsonStr) {
                        DyLog2.info("closecurrentweb2c->closeCurrentWebView");
                        exitActivity();
                    }
                });

        // closeAllWeb2C: 关闭所有WebView
        JSKit closeallweb2c = new JSKit(this, new JSKit.JsCallback() {
            @Override
            public void onCall(String jsonStr) {
                DyLog2.info("closeallweb2c->closeAllWebView");
                // Finishes every activity on the shared activity stack, not just this one as
                // closecurrentweb2c does. The header's right button and loadingClose do the same.
                WebManager.getInstanceWith(WithInputToolWebActivity.this)
                        .getActivityStack().finishAll();
            }
        });

        // Add JavaScript interfaces
        webView.addJavascriptInterface(closecurrent, "closecurrentweb2c");
        // Page scripts reach each callback through the name given here, so the hide-tool bridge
        // answers to the spelling dissmisstoolweb2c. initViews registers these before its first
        // loadUrl, so the first page can already see them.
        webView.addJavascriptInterface(newswitchweb2c, "newswitchweb2c");
        webView.addJavascriptInterface(switchphotopreviewweb2c, "switchphotopreviewweb2c");
        webView.addJavascriptInterface(replyweb2c, "replyweb2c");
        webView.addJavascriptInterface(replywithparamweb2c, "replywithparamweb2c");
        webView.addJavascriptInterface(dismisstoolweb2c, "dissmisstoolweb2c");
        webView.addJavascriptInterface(closeallweb2c, "closeallweb2c");
        webView.addJavascriptInterface(hidesoftinputweb2c, "hidesoftinputweb2c");
        webView.addJavascriptInterface(hidefunctionviewweb2c, "hidefunctionviewweb2c");
        webView.addJavascriptInterface(hideinputandtoolsweb2c, "hideinputandtoolsweb2c");
        webView.addJavascriptInterface(hideinputandsoftsweb2c, "hideinputandsoftsweb2c");
    }

    private void initListeners() {
        // Returning false leaves every touch to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });

        pageHeadBar.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebManager.getInstanceWith(WithInputToolWebActivity.this)
                        .getActivityStack().finishAll();
            }
        });

        pageHeadBar.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitActivity();
            }
        });

        // Steps back through the web history first and leaves the activity only when there is no
        // history left, the same as the back key.
        loadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    exitActivity();
                }
            }
        });

        loadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebManager.getInstanceWith(WithInputToolWebActivity.this)
                        .getActivityStack().finishAll();
            }
        });
    }

    private void initViews() {
        pageHeadBar = (PageHeadBar) findViewById(IdRes.page_head_bar);
        loadingBar = (RelativeLayout) findViewById(IdRes.loading_bar);
        loadingBack = (ImageView) findViewById(IdRes.loading_back);
        loadingClose = (ImageView) findViewById(IdRes.loading_close);

        // key_head defaults to true, so the header shows unless the intent turns it off.
        boolean hasHead = getIntent().getBooleanExtra("key_head", true);
        if (hasHead) {
            pageHeadBar.setVisibility(View.VISIBLE);
        } else {
            pageHeadBar.setVisibility(View.GONE);
        }

        loadingProgressBar = (ProgressBar) findViewById(IdRes.loading_progressbar);
        refreshLayout = (RelativeLayout) findViewById(IdRes.rl_refresh);
        refreshLayout.setVisibility(View.GONE);
        refreshText = (TextView) findViewById(IdRes.tv_refresh);
        // The refresh label is wrapped in <u> and parsed as HTML so that it shows underlined, like
        // a link.
        refreshText.setText(Html.fromHtml("<u>" +
                getResources().getString(StringRes.web_sdk_click_to_refresh) + "</u>"));

        webView = (WebView) findViewById(IdRes.webbroswer);
        // Kept in a field as well as installed, because the page lifecycle callbacks in
        // MyWebViewClient drive the loading bars and the title.
        webViewClient = new MyWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings settings = webView.getSettings();
        // Password and form-data saving are turned off, JavaScript is turned on so the bridges
        // work, and wide viewport with overview mode fits wide pages to the screen width.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Cache settings
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // The app cache lives in the app's cache directory, capped at 100 * 1024 * 1024 =
        // 104,857,600 bytes. LOAD_DEFAULT uses cached entries while they are valid and goes to the
        // network otherwise.
        settings.setAppCachePath(this.getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(100 * 1024 * 1024);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Custom User-Agent
        String currentUserAgent = settings.getUserAgentString();
        // Appends a token to the default user agent so that servers and page scripts can tell from
        // the user agent that they run inside this host.
        settings.setUserAgentString(currentUserAgent + " DemoChat/1.0");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources. The call exists
            // only from Lollipop on, hence the check.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Initialize JavaScript bridge before loading URL
        initJsBridge();

        progressBar = (ProgressBar) findViewById(IdRes.loading_progress);
        // The thin progress bar starts hidden. onPageStarted shows it and resets it to 0.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);

        // initialUrl is trimmed and may be an empty string at this point.
        currentUrl = initialUrl;
        webView.loadUrl(currentUrl);

        // Initialize input tool
        webViewLayout = (CCResizeLayout) findViewById(IdRes.webbroswer_view);
        // The photo-channel listener writes the chosen photo into the same fields the camera uses:
        // cameraUriString on Q and later, cameraPath below Q. handleActivityResult later reads
        // those fields.
        inputTool = new InputFootBar(this, webViewLayout, new InputFootBar.SendListener() {
            @Override
            public void onSend(String text) {
                // executor is assigned only at the end of onCreate, after this listener is built.
                // A send can only come from the user after onCreate has finished.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendImagesToWeb(text);
                    }
                });
            }
        }, new PhotoChannelMenu.OnPhotoChosenListener() {
            @Override
            public void onPhotoChosen(String photoPath) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    cameraUriString = photoPath;
                } else {
                    setCameraPath(photoPath);
                }
            }
        });

        // When the layout reports a state change while the input panel is open, refreshMode is
        // posted instead of called at once, so it runs after the current layout change has been
        // handled.
        webViewLayout.setCCResizeLayoutCallBack(new OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean state, int height) {
                if (inputTool.isPanelOpen()) {
                    webViewLayout.post(new Runnable() {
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
                // Reloads initialUrl rather than currentUrl, because onReceivedError has already
                // replaced the failed page with about:blank.
                webView.loadUrl(initialUrl);
            }
        });

        // The bar starts hidden until a page asks for it. This needs slideOutAnimation, which is
        // why initAnimations runs before initViews.
        hideInputTool();
    }

    private void updatePageTitle(String pageTitle) {
        DyLog2.info("临时测试, 刷新标题, title=" + pageTitle + ", title=" + webView.getTitle());
        // onPageFinished passes the WebView's own title, and a null title here falls back to it as
        // well.
        if (pageTitle == null) {
            pageTitle = webView.getTitle();
        }

        if (pageTitle != null && pageTitle.length() != 0 && !pageTitle.equals("about:blank")) {
            // A title that looks like a bare address is not shown: some text, a dot, more text, a
            // slash, more text, as in example.com/page. In that case, and for empty titles or
            // about:blank, the header keeps its previous title. A title like "My page" is set.
            if (!pageTitle.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+")) {
                pageHeadBar.setTitle(pageTitle);
            }
        }
    }

    /**
     * Take photo with camera
     */
    private void takePhoto() {
        // Without mounted external storage, no capture starts and the pending upload stays open.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(getResources().getString(StringRes.web_sdk_sdcard_not_found));
            return;
        }
        try {
            String path = Environment.getExternalStorageDirectory().getPath();
            // Without both storage permissions, the photo goes under the app's own external files
            // directory instead of the shared storage root.
            boolean hasPermission = PermissionController.hasAllPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (!hasPermission) {
                path = getExternalFilesDir(null).getPath();
                DyLog2.info("WithInputToolWeb", "change external to internal");
            }
            DyLog2.info("path is", path);

            String cachePath = path + File.separator + "cache" + File.separator;
            File cacheDir = new File(cachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The name is p followed by the current time in milliseconds and .jpg, so two shots in
            // the same millisecond would share one file name.
            String fileName = "p" + System.currentTimeMillis() + ".jpg";
            File photo = new File(cacheDir, fileName);

            DyLog2.debug("WebBrowser", "activateCamera " + photo.getAbsolutePath());

            Uri uri;
            // On Q and later the camera writes to a fresh MediaStore row, and the file built above
            // only appears in the log. Below Q its path is kept in cameraPath. It is handed to the
            // camera through FileProvider from N on, because plain file URIs can't be shared with
            // other apps there, and as a file URI before N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                uri = createImageUri();
                DyLog2.info(TAG, "createImageUri " + uri.toString());
                cameraUriString = uri.toString();
            } else {
                setCameraPath(photo.getAbsolutePath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this,
                            this.getPackageName() + ".fileprovider", photo);
                } else {
                    uri = Uri.fromFile(photo);
                }
            }
            intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 1 sends the result to the camera branch of handleActivityResult.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            // Both a missing camera app and any other failure log the message and show the
            // save-path toast.
            DyLog2.error(TAG, "catch exception: " + e.getMessage().toString());
            showToast(getResources().getString(StringRes.web_sdk_save_path_not_found));
        } catch (Exception e) {
            DyLog2.error(TAG, "catch exception: " + e.getMessage().toString());
            showToast(getResources().getString(StringRes.web_sdk_save_path_not_found));
        }
    }

    public void hideInputTool() {
        inputTool.hideWithAnimation(slideOutAnimation);
    }

    /**
     * Handle activity result
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        DyLog2.info("WebBrowser", "onActResult" +
                        ", requestCode=" + requestCode +
                        ", resultCode=" + resultCode +
                        ", data=" + (data == null ? "null" : (data.getData() + ", SDK=" + Build.VERSION.SDK_INT)) +
                        ", handleMsg=" + this.fileChooserCallback +
                        ", cameraPath=" + cameraPath
        );

        // Request codes 2 and 65537 are both handled as a gallery pick. With no pending upload
        // there is nothing to answer, so the result is dropped.
        if (requestCode == 2 || requestCode == 65537) {
            if (fileChooserCallback == null) {
                return;
            }

            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
                DyLog2.info("WebBrowser", "StartsWith:" +
                        (result != null && result.toString().startsWith("content://")));
                if (result != null && result.toString().startsWith("content://")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        result = AlbumManager.getPath(this, result);
                    } else {
                        result = UriPathUtils.getPath(this, result);
                    }
                    DyLog2.info("WebBrowser", result.toString());
                }
            }
            // The callback is answered once and then cleared, so a later result can't answer the
            // same upload again.
            fileChooserCallback.onReceiveValue(result);
            fileChooserCallback = null;
        } else if (requestCode == 1 || requestCode == 65538) {
            // A cancelled shot on Q and later deletes the empty MediaStore row that createImageUri
            // inserted, so no blank entry is left behind. Any pending upload is then answered with
            // null. Below Q a cancel falls through to the branches after this one.
            if (resultCode != Activity.RESULT_OK &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!TextUtils.isEmpty(cameraUriString)) {
                    Uri uri = Uri.parse(cameraUriString);
                    if (uri != null) {
                        getContentResolver().delete(uri, null, null);
                    }
                }
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                    fileChooserCallback = null;
                }
                return;
            }
            // With no upload pending, the shot is not returned to the page. It goes into the
            // shared photo selector, the selection is committed, and the photo panel opens so it
            // can be sent with the next message.
            if (fileChooserCallback == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The display name is the digits of the URI, so .../media/57 gives 57.
                    // sendImagesToWeb uses that name to rebuild a URI only if the photo's own URI
                    // is null.
                    String imageid = extractDigits(cameraUriString);
                    DyLog2.info("imageId is " + imageid + " mTempTakePhotoUriString " + cameraUriString);

                    Photo photo = new Photo();
                    photo.setDisplayName(imageid);
                    photo.setUri(Uri.parse(cameraUriString));
                    photo.setKey(cameraPath);
                    photo.setSortKey("");
                    photo.setPath(cameraPath);
                    photo.setCount(0);

                    WebManager.getInstance().getPhotoSelector().select(photo);
                    WebManager.getInstance().getPhotoSelector().commitSelection();
                    DyLog2.debug(TAG, "SIZE=" + WebManager.getInstance().getPhotoSelector().getSelectedCount());
                    inputTool.showPhotoPanel();
                } else {
                    String imageid;
                    // Below Q the photo counts only if the camera actually wrote the file. A
                    // cancelled shot leaves no file and is skipped. The full path serves as the
                    // display name, and the URI stays null because sendImagesToWeb reads the key
                    // path below Q.
                    File f = new File(cameraPath);
                    if (f.exists()) {
                        imageid = cameraPath;
                        DyLog2.info("imageId is " + imageid);

                        Photo photo = new Photo();
                        photo.setDisplayName(imageid);
                        photo.setUri(null);
                        photo.setKey(cameraPath);
                        photo.setSortKey("");
                        photo.setPath(cameraPath);
                        photo.setCount(0);

                        WebManager.getInstance().getPhotoSelector().select(photo);
                        WebManager.getInstance().getPhotoSelector().commitSelection();
                        DyLog2.debug(TAG, "SIZE=" + WebManager.getInstance().getPhotoSelector().getSelectedCount());
                        inputTool.showPhotoPanel();
                    }
                }
            } else {
                Uri uri = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uri = Uri.parse(cameraUriString);
                    } else {
                        String cameraPathTemp = cameraPath;
                        File f = new File(cameraPathTemp);
                        if (f.exists()) {
                            uri = Uri.parse("file://" + cameraPathTemp);
                            DyLog2.info(TAG, uri.toString());
                        }
                    }
                }
                // Only this upload branch clears cameraPath. The selector branch above leaves it
                // set.
                cameraPath = null;
                fileChooserCallback.onReceiveValue(uri);
                fileChooserCallback = null;
            }
        }
    }

    /**
     * Send images to web via JavaScript
     */
    public void sendImagesToWeb(String text) {
        // Runs on the executor, not the UI thread. Each view change further down is posted back
        // through runOnUiThread.
        JSONObject json = new JSONObject();
        PhotoSelector photoSelector = WebManager.getInstanceWith(WithInputToolWebActivity.this)
                .getPhotoSelector();
        WebManager.getInstanceWith(WithInputToolWebActivity.this)
                .getStorageDir(WithInputToolWebActivity.this);

        try {
            JSONArray data = new JSONArray();
            for (int j = 0; j < photoSelector.getVisibleCount(); j++) {
                Photo one = (Photo) photoSelector.getVisible().getByIndex(j);
                String encode;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    encode = ImageCompressor.toBase64DataUri(one.getKey());
                } else {
                    String key = one.getKey();
                    String imagename = one.getDisplayName();
                    Uri u = one.getUri();
                    if (u == null) {
                        u = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "" + imagename);
                    }
                    Bitmap decodedByte = ImageCompressor.loadBitmapFromUri(
                            WithInputToolWebActivity.this, u, key);
                    encode = ImageCompressor.bitmapToBase64(decodedByte);
                    DyLog2.info("encode is " + encode);
                    // The bitmap is recycled once the base64 string exists, since only the string
                    // is needed from here on.
                    if (decodedByte != null) {
                        decodedByte.recycle();
                    }
                }
                // A photo that can't be read is skipped, with a toast posted to the UI thread. The
                // other photos are still sent, so the images array can be shorter than the
                // selection.
                if (encode == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getResources().getString(StringRes.web_sdk_picture_read_failed));
                        }
                    });
                } else {
                    data.put(encode);
                }
            }
            // An exception anywhere in the loop skips both puts, and the page then receives an
            // empty object {}.
            json.put("images", data);
            json.put("content", text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pass the JSON text as an escaped JavaScript string literal
        String content = "(" + JSONObject.quote(json.toString()) + ")";
        // For example, text hi with no photos gives
        // javascript:replyc2web("{\"images\":[],\"content\":\"hi\"}"), so the page function
        // receives the JSON as a string that it must parse itself.
        final String url = "javascript:replyc2web" + content;
        // The logged URL includes every base64 image, so its length grows with each photo.
        DyLog2.error("sendMsgToWeb url : " + url.length() + " content is " + url);
        // this runs on the executor: the web view and the panel are touched on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
                // The selection is cleared and the panel refreshed after the page call is queued,
                // leaving an empty panel for the next message.
                photoSelector.clearSelection();
                inputTool.refreshPhotoPanel();
            }
        });
    }

    public void setCameraPath(String cameraPath) {
        this.cameraPath = cameraPath;
    }

    /**
     * Null becomes an empty string and surrounding whitespace is trimmed, so "  page.html  " is
     * stored as "page.html".
     */
    public void setInitialUrl(String initialUrl) {
        this.initialUrl = initialUrl;
        if (initialUrl == null) {
            this.initialUrl = "";
        }
        this.initialUrl = this.initialUrl.trim();
    }

    public void showInputTool(boolean disableGallery, boolean disableAt, boolean showKeyboard) {
        // disableGallery carries the disableImg flag that the reply bridges read from the page's
        // JSON.
        inputTool.showWithAnimation(slideInAnimation, disableGallery, disableAt, showKeyboard);
    }

    @Override
    protected boolean handleBackKey() {
        // Back steps through page history first and exits when there is none. super's result is
        // returned either way.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exitActivity();
        }
        return super.handleBackKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DyLog2.debug("拍照回调：request=" + requestCode + " result=" + resultCode);
        // The shared handler runs first, then the base class receives the same result.
        handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        new PermissionController().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("key_url");
        // Read before any view is built, because the chrome and page clients check enterMode as
        // soon as loading starts.
        enterMode = getIntent().getIntExtra("key_enter", 0);
        setInitialUrl(url);

        // The content view must be set before initViews, because everything there is found by id.
        setContentView(LayoutRes.sdk_activity_web_withinput);
        initAnimations();
        initViews();
        initListeners();

        // Created last. Only user sends and no setup step use it.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that carries key_photo as true reopens the photo panel of this existing
        // instance.
        if (intent.getBooleanExtra("key_photo", false)) {
            if (inputTool != null) {
                inputTool.showPhotoPanel();
            }
        }
    }

    /**
     * Custom WebChromeClient for file upload support
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            WithInputToolWebActivity.this.setProgress(newProgress * 1000);
            // At 100 both progress bars hide, and the loading bar hides too only when enterMode is
            // 0. Below 100 only the thin bar advances.
            if (newProgress >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                if (enterMode == 0) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updatePageTitle(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            DyLog2.info("WebBrowser", "webViewOpt" +
                    ", receiveTouchIconUrl" +
                    ", url=" + url +
                    ", precomposed=" + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        // For Android 5.0+: the picked file goes back through the same callback, as Uri[]
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            DyLog2.info("WebBrowser", "WebBroswerView, Android version 5.0+");
            // The Uri[] callback is adapted to the single-Uri path: one picked file becomes a
            // one-element array, and null stays null. fileChooserParams is not consulted.
            // Returning true tells the WebView that the callback will be answered.
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            });
            return true;
        }

        // For Android 3.0-
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            DyLog2.info("WebBrowser", "WebBroswerView, Android version 3.0-");
            // An empty accept type is passed on, and it only reaches the log below.
            openFileChooser(uploadMsg, "");
        }

        // For Android 3.0+
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            DyLog2.info("WebBrowser", "WebBroswerView, Android version 3.0+" + acceptType);
            WithInputToolWebActivity.this.fileChooserCallback = uploadMsg;
            showFileChooserMenu("image/*");
        }

        // For Android 4.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureMode) {
            DyLog2.info("WebBrowser", "WebBroswerView, Android version 4.1");
            // captureMode is dropped, so this entry point behaves like the two-argument one.
            openFileChooser(uploadMsg, acceptType);
        }
    }

    /**
     * Custom WebViewClient for page lifecycle
     */
    class MyWebViewClient extends SdkWebViewClient {
        public MyWebViewClient(WebView view) {
            super(view);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bars hide only if the page has reached 100. The loading bar follows
            // enterMode regardless of progress.
            if (webView.getProgress() >= 100) {
                loadingProgressBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            if (enterMode == 0) {
                loadingBar.setVisibility(View.GONE);
            }
            // currentUrl tracks the finished page, which may differ from the URL passed to loadUrl
            // after redirects.
            currentUrl = url;
            String pageTitle = webView.getTitle();
            updatePageTitle(pageTitle);
            DyLog2.info("WebBrowser", "webViewOpt" +
                    ", pageFinished" +
                    ", progress=" + webView.getProgress() +
                    ", url=" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every new load hides the refresh link and shows all loading indicators, including
            // the loading bar whatever enterMode is.
            refreshLayout.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            DyLog2.info("WebBrowser", "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Unsupported scheme and unsupported auth-scheme errors go to the base client. Any
            // other error shows a toast, loads about:blank, whose title updatePageTitle ignores,
            // and shows the refresh link, which reloads initialUrl.
            if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME
                    && errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
                showToast(getString(StringRes.web_sdk_network_error));
                loadingProgressBar.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.loadUrl("about:blank");
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            DyLog2.info("WebBrowser", "webViewOpt" +
                    ", pageError" +
                    ", errorCode=" + errorCode +
                    ", desc=" + description +
                    ", url=" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The load waits on this dialog. The positive button proceeds despite the certificate
            // error, and the negative button cancels the load.
            DyLog2.error("WebBrowser", "SslError " + error.toString());
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                    WithInputToolWebActivity.this);
            builder.setMessage(StringRes.web_sdk_ssl_error);
            builder.setPositiveButton(StringRes.web_sdk_ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(StringRes.web_sdk_ssl_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The target is recorded and the view takes focus before the base client decides
            // whether the WebView loads the URL itself.
            currentUrl = url;
            view.requestFocus();
            DyLog2.info("WebBrowser", "webViewOpt" +
                    ", pageOverride" +
                    ", url=" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
