/*
 * Shows a full-screen, swipeable preview of a list of photos and returns a result to the screen
 * that started it. onCreate reads the preview type from the intent and fills photoItems from the
 * photo selector's selected or visible photos, or from a list of URL strings; initViews then
 * builds the ViewPager, whose adapter inflates one page per photo and calls bindPageView.
 * bindPageView starts an asynchronous image load, and each completion callback looks the
 * downloaded file up in the loader's disk cache, sending GIFs to loadWideImage and other images to
 * loadLargeImage. Images too large for a bitmap are shown as HTML pages in a WebView instead of
 * the PhotoView. photoItems must be set before initViews runs, because the page count, the total
 * text and the first selection state all read it.
 */
package com.renletra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.webres.image.WebManager;
import app.photo.Photo;
import app.storage.PhotoSelector;
import app.gif.cache.GifCache;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;
import com.renletra.misc.OrderedMap;
import com.renletra.misc.ScreenUtil;
import com.renletra.misc.ZoomOutPageTransformer;
import com.renletra.widget.PhotoPreviewMenu;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/********************************
 * 预览图片界面.
 *******************************/
public class PhotoPreviewForResultActivity extends BaseActivity {

    /**
     * Read from KEY_INDEX in onCreate (default 0); initViews uses it as the first page, and in
     * PHOTO_PREVIEW_ALL mode it must index an existing photo because its selection state is read
     * at once.
     */
    private int startIndex;// 从第几个图片开始预览

    private RelativeLayout previewRoot;//选择模式下显示的布局
    private RelativeLayout selectedLayout;//选中框布局
    private ImageView selectedBox;//选中框
    private Button sendButton;

    private ViewPager viewPager;
    private TextView positionText;

    /**
     * Replaced in onCreate by the intent's KEY_TYPE, or PHOTO_PREVIEW_ALL when that extra is
     * absent; it decides where the photos come from, whether the selection bar shows and whether
     * long-click opens the save menu.
     */
    private int pickType = PHOTO_PREVIEW_NET;

    /**
     * Pager positions follow this map's order: page n shows getByIndex(n), and the adapter's count
     * is its size, or 0 while it is null.
     */
    private OrderedMap<String, Photo> photoItems;

    private WebManager appComponent;

    /**
     * Disk caching is required, not just a speed-up: every completion callback reads the loaded
     * file back with getDiskCache().get(imageUri) and shows an error when it is missing.
     */
    static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();
    ImageLoader imageLoader;
    private PhotoSelector selectionManager;

    /**
     * Holds the pages that are currently attached to the pager; instantiateItem adds each page and
     * destroyItem removes it.
     */
    private HashSet<ViewGroup> inflatedPages = new HashSet<>();

    /**
     * A single instance is attached to every large-image WebView, so its timing and position
     * fields are shared between pages.
     */
    private View.OnTouchListener touchListener = new GestureTouchListener();

    /**
     * Closes the activity after a single tap on a large-image WebView. A tap counts only when no
     * second press comes within the double-tap timeout plus 100 ms, the finger is already up when
     * that delay ends, and the gesture was neither cancelled nor moved more than 5 px on both
     * axes.
     */
    class GestureTouchListener implements View.OnTouchListener {

        long lastDownTime;//最后手指按下的时间
        float[] downPosition;//按下的位置
        /**
         * True from a qualifying ACTION_DOWN until a move, a cancel or a quick second press clears
         * it; the delayed runnable reads this shared flag when it runs, not a value captured at
         * post time.
         */
        boolean longPressPending;//等待判断是否为单击
        boolean pressed;//按住
        TapTimeoutRunnable pendingTap;

        public GestureTouchListener() {
            lastDownTime = 0;
            downPosition = new float[2];
        }


        class TapTimeoutRunnable implements Runnable {
            public TapTimeoutRunnable(View view) {
            }

            @Override
            public void run() {
                // Runs once the delay has passed. A finger still held down (pressed) or a gesture
                // that was cleared in the meantime keeps the activity open.
                if (!pressed && longPressPending) {
                    finish();
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent evt) {

            switch (evt.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    pendingTap = new TapTimeoutRunnable(v);
                    pressed = true;
                    // lastDownTime starts at 0, so the first press always qualifies. If the
                    // double-tap timeout were 300 ms, a press 250 ms after the previous one would
                    // take the else branch and clear the flag, which also stops the runnable
                    // posted by the first press from closing the screen.
                    if ((System.currentTimeMillis() - lastDownTime) > ViewConfiguration
                            .getDoubleTapTimeout() + 100) {
                        longPressPending = true;
                        // A Handler made with no arguments posts to the looper of the thread
                        // handling the touch, so the runnable runs there after the delay.
                        Handler handler = new Handler();
                        handler.postDelayed(pendingTap,
                                ViewConfiguration.getDoubleTapTimeout() + 100);
                    } else {
                        longPressPending = false;
                    }
                    lastDownTime = System.currentTimeMillis();
                    downPosition[0] = evt.getRawX();
                    downPosition[1] = evt.getRawY();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    pressed = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    float rawX = evt.getRawX();
                    float rawY = evt.getRawY();

                    // Both axes must exceed 5 px, so a drag of 20 px straight sideways with under
                    // 5 px of vertical change still leaves the tap pending.
                    if (Math.abs(downPosition[0] - rawX) > 5
                            && Math.abs(downPosition[1] - rawY) > 5) {
                        longPressPending = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    longPressPending = false;
                    break;
                }
            }
            // Returning false leaves each event to the WebView as well, so its own zooming and
            // scrolling keep working.
            return false;
        }
    }

    /**
     * Pages are created on demand from photoItems; each page is one inflated item layout holding a
     * PhotoView, two WebViews and the wait and error texts.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public PhotoPagerAdapter() {
            inflater = getLayoutInflater();
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only ViewGroup pages are handled, which matches what instantiateItem returns; the
            // page's bitmaps are released after it leaves the container and the tracking set.
            if (object instanceof ViewGroup) {
                container.removeView((View) object);
                inflatedPages.remove(object);
                ImageFileUtils.releaseViewBitmaps((ViewGroup) object, true);
            }

        }

        @Override
        public int getCount() {
            return photoItems == null ? 0 : photoItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching it to the pager (attachToRoot false), so it
            // can be added separately and returned as the adapter's key object.
            View view = inflater.inflate(LayoutRes.sdk_galleryactivity_item,
                    container, false);
            bindPageView(position, view, true);
            ((ViewPager) container).addView(view, 0);
            // The inflated view is its own key object, which is why isViewFromObject compares by
            // equality.
            inflatedPages.add((ViewGroup) view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Called by the pager for the page that becomes current, which is marked with
         * TAG_PAGER_CAN_SCROLL and made to close the activity on click.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            View view = (View) object;
            if (view == null) {
                return;
            }
            // 用tag标记当前页
            view.setTag(TAG_PAGER_CAN_SCROLL);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // This checks the activity-wide photoView field, which holds the PhotoView of
            // whichever page bindPageView handled last; when it has no drawable, this page is
            // bound again with isFirstInit false.
            if (photoView.getDrawable() == null) {
                bindPageView(position, view, false);
            }
        }
    }

    /**
     * View为ViewPage的item view
     *
     * @param position
     * @param view
     * @param isFirstInit
     */
    private void bindPageView(int position, View view, final boolean isFirstInit) {
        // Overwrites the shared photoView field. With neighbouring pages inflated off screen, the
        // field can point at a page other than the one shown.
        photoView = (PhotoView) view.findViewById(IdRes.image);
        // A tap on the photo itself closes the preview, the same as a click on the current page.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        // 显示普通GIF的界面
        final WebView gifView = (WebView) view
                .findViewById(IdRes.gif);
        gifView.setBackgroundColor(getResources().getColor(
                ColorRes.sdk_transparent));
        // Both WebViews start hidden; only loadWideImage or loadWebImage makes one visible, after
        // the file has loaded.
        gifView.setVisibility(View.INVISIBLE);
        // 超大图显示界面
        final WebView largeView = (WebView) view
                .findViewById(IdRes.large);
        largeView.setBackgroundColor(getResources().getColor(
                ColorRes.sdk_transparent));
        largeView.setVisibility(View.INVISIBLE);
        largeView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 等待界面
        final TextView waitView = (TextView) view.findViewById(IdRes.wait);
        // 错误或空界面
        final TextView errorView = ((TextView) view.findViewById(IdRes.error));
        // Below Android Q the photo key is loaded directly. From Q on, loading goes through a
        // content Uri, using the photo's own Uri or one built from its display name under the
        // external images collection.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q) {
            // the picked photos' keys are file paths, the URL list's are URLs
            String key = photoItems.getByIndex(position).getKey();
            imageLoader.displayImage(pickType == PHOTO_PREVIEW_NET ? key : "file://" + key, photoView, imageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(final String imageUri, View view,
                                         Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The cached file rather than the decoded bitmap decides how the image is
                    // shown, because GIF detection and the size checks in the load methods work on
                    // the file path.
                    File file = imageLoader.getDiskCache().get(imageUri);
                    if (file == null) {
                        DyLog2.error("QiSH",
                                "onLoadCompleted image file is NULL");
                        errorView.setVisibility(View.VISIBLE);
                        errorView
                                .setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                        return;
                    }
                    // 显示普通GIF或超大图，以宽度为基准缩放
                    if (ImageFileUtils.isGifFile(file)) {
                        // GIFs go through loadWideImage; everything else goes through
                        // loadLargeImage, which decodes its own bitmap.
                        loadWideImage((PhotoView) view, gifView, largeView,
                                errorView, imageUri, file.getAbsolutePath());
                    } else { // 普通图片
                        loadLargeImage((PhotoView) view, gifView, largeView,
                                errorView, imageUri, file.getAbsolutePath());
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                           FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    errorView.setVisibility(View.VISIBLE);
                    errorView
                            .setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                }
            });
        }else {
            // URL-list photos also reach this branch; their display name and Uri are both the URL
            // set in onCreate.
            String key = photoItems.getByIndex(position).getDisplayName();
            Uri uri = photoItems.getByIndex(position).getUri();
            // The fallback Uri appends the display name to the external images collection, for
            // example ".../images/media/42" for a display name of 42.
            if(uri==null)
                uri=Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""+key);
            imageLoader.displayImage(uri.toString(), photoView, imageOptions,
                    new WebImageListener(key, errorView, gifView, largeView));
        }
    }

    /**
     * Carries the page's views and key into the load callbacks so a failed load can be retried
     * against another collection.
     */
    private class WebImageListener extends SimpleImageLoadingListener {
        final String key;
        final TextView errorView;
        final WebView gifView;
        final WebView largeView;

        public WebImageListener(final String key,
                                final TextView errorView, final WebView gifView, final WebView largeView) {
            super();
            this.key = key;
            this.errorView = errorView;
            this.gifView = gifView;
            this.largeView = largeView;
        }
        @Override
        public void onLoadingComplete(final String imageUri, View view,
                                 Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            // Handles success in the same way as the loader callback in bindPageView: a file
            // missing from the disk cache shows the download or storage error, and an existing
            // file is routed by whether it is a GIF.
            File file = imageLoader.getDiskCache().get(imageUri);
            if (file == null) {
                DyLog2.error("QiSH",
                        "onLoadCompleted image file is NULL");
                errorView.setVisibility(View.VISIBLE);
                errorView
                        .setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                return;
            }
            // 显示普通GIF或超大图，以宽度为基准缩放
            if (ImageFileUtils.isGifFile(file)) {
                loadWideImage((PhotoView) view, gifView, largeView,
                        errorView, imageUri, file.getAbsolutePath());
            } else { // 普通图片
                loadLargeImage((PhotoView) view, gifView, largeView,
                        errorView, imageUri, file.getAbsolutePath());
            }
        }

        /**
         * The first failure is not reported. The same key is tried again under the internal images
         * collection, and the error text appears only if that second load also fails.
         */
        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

            // The retry displays into the view passed to onLoadingFailed.
            Uri uri=Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ""+key);
            // The retry listener repeats the success handling, so a photo found in internal
            // storage is shown the same way as one from external storage.
            imageLoader.displayImage(uri.toString(), (ImageView) view, imageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(final String imageUri, View view,
                                   Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    File file = imageLoader.getDiskCache().get(imageUri);
                    if (file == null) {
                        DyLog2.error("QiSH",
                                "onLoadCompleted image file is NULL");
                        errorView.setVisibility(View.VISIBLE);
                        errorView
                                .setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                        return;
                    }
                    // 显示普通GIF或超大图，以宽度为基准缩放
                    if (ImageFileUtils.isGifFile(file)) {
                        loadWideImage((PhotoView) view, gifView, largeView,
                                errorView, imageUri, file.getAbsolutePath());
                    } else { // 普通图片
                        loadLargeImage((PhotoView) view, gifView, largeView,
                                errorView, imageUri, file.getAbsolutePath());
                    }

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                   FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    errorView.setVisibility(View.VISIBLE);
                    errorView
                            .setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                }
            });
        }
    }

    /**
     * 加载普通图界面
     *
     * @param imageView
     * @param gifView
     * @param largeView
     * @param errorView
     * @param imageUri
     * @param file
     */
    final void loadLargeImage(final ImageView imageView,
                                final WebView gifView, final WebView largeView,
                                final TextView errorView, final String imageUri,
                                final String file) {
        // 超大图用网页方式显示
        if (ImageFileUtils.isTooLargeForTexture(file)) {
            // Files too big to upload as one texture skip bitmap decoding and are shown in the
            // large-image WebView instead.
            loadWebImage(imageView, largeView, imageUri, file);
        } else {
            // Decoding runs on the shared AsyncTask pool. The result is applied in
            // onPostExecute on the UI thread.
            new AsyncTask<Void, Bitmap, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Runs off the UI thread. The bitmap is decoded with 2000 and 3000 passed as
                    // the size limits to the sampled decode.
                    Bitmap bitmap = null;
                    try {
                        bitmap = ImageFileUtils.decodeSampledBitmap(file,
                                2000,
                                3000);
                    } catch (OutOfMemoryError e) {
                        // After an OutOfMemoryError, the loader's memory cache is cleared to free
                        // space and the decode is tried once more; a second failure leaves the
                        // result null.
                        imageLoader.clearMemoryCache();
                        try {
                            bitmap = ImageFileUtils.decodeSampledBitmap(file,
                                    2000,
                                    3000);
                        } catch (OutOfMemoryError e1) {

                        }
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // A null result means both decode attempts failed, so the photo is hidden and
                    // the read-failed text is shown in its place.
                    if (result != null) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(result);
                        // Long-click saving is bound only after a bitmap has been shown, so a page
                        // that failed to decode has no save menu.
                        bindLongClickSave(imageView, imageUri, file);
                        errorView.setVisibility(View.INVISIBLE);
                    } else {
                        // The int overload of setText resolves the string resource id.
                        errorView.setText(StringRes.web_sdk_picture_read_failed);
                        imageView.setVisibility(View.INVISIBLE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 加载普通GIF、超大图界面
     *
     * @param errorView
     * @param imageUri
     * @param file
     */
    final void loadWideImage(final ImageView imageView,
                                     final WebView gifView, final WebView largeView,
                                     final TextView errorView, final String imageUri,
                                     final String file) {
        // Hides any earlier error, since this path always shows the file in one of the two
        // WebViews.
        errorView.setVisibility(View.INVISIBLE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the pixel size is read into outWidth and outHeight; no
        // bitmap is allocated.
        BitmapFactory.decodeFile(file, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // The available width is the screen width minus the GIF WebView's left and right margins,
        // for example 1080 - 20 - 20 = 1040 px.
        int maxWidth = ScreenUtil.getScreenWidth()
                - getResources().getDimensionPixelOffset(
                DimenRes.sdk_normal_gif_webview_margin_left)
                - getResources().getDimensionPixelOffset(
                DimenRes.sdk_normal_gif_webview_margin_right);
        int maxHeight = ImageFileUtils.getVisibleFrameHeight(this);
        // Integer arithmetic, multiplied first and then divided: with maxWidth 1040, maxHeight
        // 1800 and a 400 px wide GIF, 1040 * 1800 / 400 = 4680.
        int originWidth = maxWidth * maxHeight / width;
        // 原图小于显示窗口，不需要缩小
        if (width < maxWidth && height < maxHeight
                && originWidth < maxHeight) {
            // This branch needs the GIF's width and height to be smaller than the display area and
            // originWidth to be below maxHeight; when any of these fails, the file goes to
            // loadWebImage instead. With the numbers above, 4680 is not below 1800, so a 400x300
            // GIF takes the loadWebImage path.
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // The long-click handler goes on the WebView's parent rather than on the WebView
            // itself.
            bindLongClickSave((View) gifView.getParent(), imageUri, file);
            // JavaScript must be enabled because the page sets the image source and the overlay
            // size from script once the image has loaded.
            gifView.getSettings().setJavaScriptEnabled(true);
            gifView.getSettings().setUseWideViewPort(true);
            gifView.getSettings().setLoadWithOverviewMode(true);
            gifView.getSettings().setBuiltInZoomControls(false);
            gifView.getSettings().setDisplayZoomControls(false);
            gifView.getSettings().setSupportZoom(false);
            gifView.setVerticalScrollBarEnabled(false);
            gifView.setHorizontalScrollBarEnabled(false);
            // 将路径中的/mnt/sdcard/替换为/sdcard/
            String localUrl = "file://"
                    + new File(file).getAbsolutePath().replace("/mnt/sdcard/",
                    "/sdcard/");
            // The page preloads the image in a script Image object to learn its natural size, then
            // puts it into an img that fills the cell's height. In this variant the overlay bar is
            // a fixed 30 px wide with no top offset.
            String image = "<html>\n"
                    + "<head>\n"
                    + "     <style>\n"
                    + "          html,body{background:transparent;margin:0;padding:0;}"
                    + "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n"
                    + "     </style>\n"
                    + "     <script type=\"text/javascript\">\n"
                    + "     var imgUrl = \"" + localUrl + "\";"
                    + "     var objImage = new Image();\n"
                    + "     var realWidth = 0;\n"
                    + "     var realHeight = 0;\n\n"
                    + "     function onLoad() {\n"
                    + "          objImage.onload = function() {\n"
                    + "               realWidth = objImage.width;\n"
                    + "               realHeight = objImage.height;\n\n"
                    + "               document.gagImg.src = imgUrl;\n"
                    + "               onResize();\n"
                    + "          }\n"
                    + "          objImage.src = imgUrl;\n"
                    + "     }\n\n"
                    + "     function onResize() {\n"
                    + "          var scale = 1;\n"
                    + "          var newWidth = document.gagImg.width;\n"
                    + "          var newHeight = document.gagImg.height;\n"
                    + "          if (realHeight > newHeight) {\n"
                    + "               scale = realHeight / newHeight;\n"
                    + "          } else {\n"
                    + "               scale = newHeight / realHeight;\n"
                    + "          }\n\n"
                    + "          hiddenHeight = Math.ceil(30 * 1);\n"
                    + "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n"
                    + "          document.getElementById('hiddenBar').style.marginTop = 0 + \"px\";\n"
                    + "     }\n"
                    + "     </script>\n"
                    + "</head>\n"
                    + "<body onload=\"onLoad()\" onresize=\"onResize()\"" +
                    " onclick=\"Android.toggleOverlayDisplay();\">\n" + "     <table style=\"width: 100%;height:100%;\">\n" + "          <tr style=\"height: 100%;\">\n" + "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n" + "                    <div style=\"display:block\">\n" + "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n" + "                    </div>\n" + "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n" + "               </td>\n" + "          </tr>\n" + "     </table>\n" + "</body>\n" + "</html>";

            gifView.loadDataWithBaseURL("file:///android_asset/", image,
                    "text/html", "utf-8", null);
            gifView.setTag(new Object());
        } else { // 需要缩小
            loadWebImage(imageView, largeView, imageUri, file);
        }
    }

    /**
     * 加载已缩小的超大图界面
     *
     * @param imageUri
     * @param file
     */
    private void loadWebImage(ImageView imageView, final WebView largeView,
                              final String imageUri, final String file) {
        // Swaps the PhotoView out for the large-image WebView on this page.
        largeView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        bindLongClickSave(largeView, imageUri, file);
        // Adds the tap-to-close gesture, since taps here go to the WebView and not to the
        // PhotoView's tap listener.
        largeView.setOnTouchListener(touchListener);
        largeView.getSettings().setJavaScriptEnabled(true);
        largeView.getSettings().setUseWideViewPort(true);
        largeView.getSettings().setLoadWithOverviewMode(true);
        // Pinch zoom is enabled while the zoom buttons stay hidden, unlike the GIF page, where
        // zoom is off.
        largeView.getSettings().setBuiltInZoomControls(true);
        largeView.getSettings().setDisplayZoomControls(false);
        largeView.setVerticalScrollBarEnabled(false);
        largeView.setHorizontalScrollBarEnabled(false);
        // 将路径中的/mnt/sdcard/替换为/sdcard/
        String localUrl = "file://"
                + new File(file).getAbsolutePath().replace("/mnt/sdcard/",
                "/sdcard/");
        // Same page as in loadWideImage, except the overlay bar scales with the image. scale is
        // the ratio of the larger to the smaller of the natural and displayed heights: a 3000 px
        // image shown at 1500 px gives scale 2, so the bar becomes ceil(30 * 2) = 60 px wide with
        // a -60 px top margin.
        String image = "<html>\n"
                + "<head>\n"
                + "     <style>\n"
                + "          html,body{background:transparent;margin:0;padding:0;}"
                + "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n"
                + "     </style>\n"
                + "     <script type=\"text/javascript\">\n"
                + "     var imgUrl = \"" + localUrl + "\";"
                + "     var objImage = new Image();\n"
                + "     var realWidth = 0;\n"
                + "     var realHeight = 0;\n\n"
                + "     function onLoad() {\n"
                + "          objImage.onload = function() {\n"
                + "               realWidth = objImage.width;\n"
                + "               realHeight = objImage.height;\n\n"
                + "               document.gagImg.src = imgUrl;\n"
                + "               onResize();\n"
                + "          }\n"
                + "          objImage.src = imgUrl;\n"
                + "     }\n\n"
                + "     function onResize() {\n"
                + "          var scale = 1;\n"
                + "          var newWidth = document.gagImg.width;\n"
                + "          var newHeight = document.gagImg.height;\n"
                + "          if (realHeight > newHeight) {\n"
                + "               scale = realHeight / newHeight;\n"
                + "          } else {\n"
                + "               scale = newHeight / realHeight;\n"
                + "          }\n\n"
                + "          hiddenHeight = Math.ceil(30 * scale);\n"
                + "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n"
                + "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n"
                + "     }\n"
                + "     </script>\n"
                + "</head>\n"
                + "<body onload=\"onLoad()\" onresize=\"onResize()\"" +
                " onclick=\"Android.toggleOverlayDisplay();\">\n"
                + "     <table style=\"width: 100%;height:100%;\">\n"
                + "          <tr style=\"height: 100%;\">\n"
                + "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n"
                + "                    <div style=\"display:block\">\n"
                + "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n"
                + "                    </div>\n"
                + "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n"
                + "               </td>\n"
                + "          </tr>\n"
                + "     </table>\n"
                + "</body>\n"
                + "</html>";

        largeView.loadDataWithBaseURL("file:///android_asset/", image,
                "text/html", "utf-8", null);
        largeView.setVisibility(View.VISIBLE);
        largeView.setTag(new Object());
    }

    private void bindLongClickSave(View view, final String imageUri,
                                   final String file) {
        // The long press is always consumed (true is returned), but the save menu opens only for
        // URL-list previews and receives the cached file's path.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (pickType == PHOTO_PREVIEW_NET) {
                    PhotoPreviewMenu.create(PhotoPreviewForResultActivity.this,
                            PhotoPreviewForResultActivity.this.getWindow()
                                    .getDecorView(), file);
                }
                return true;
            }
        });
    }

    /**
     * 设置选中框的状态
     *
     * @param selected
     */
    private void updateSelectedBox(boolean selected) {
        // Switches the check-box image to match the given state.
        selectedBox
                .setImageResource(selected ? DrawableRes.sdk_photo_selected
                        : DrawableRes.sdk_photo_unselect);
    }

    private void setListeners() {
        // 翻页监听
        viewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        // Positions are 0-based and the label is 1-based, so page 0 shows "1".
                        positionText.setText(String.valueOf(position + 1));
                        updateSelectedBox(photoItems
                                .getByIndex(position)
                                .getSelected());
                    }
                });
        // 选中按钮
        selectedLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The photo acted on is the one at the pager's current index, in the same order as
                // the pages.
                Photo photo = photoItems.getByIndex(viewPager.getCurrentItem());
                if (pickType == PHOTO_PREVIEW_ALL) {
                    // Toggling happens only in PHOTO_PREVIEW_ALL mode. The selector's selected
                    // map, not the photo's own flag, decides whether this click selects or
                    // unselects.
                    boolean selected = selectionManager.getSelected().containsKey(
                            photo.getKey());
                    if (selected) {
                        selectionManager.unselectSelected(photo);
                    } else {
                        selectionManager.select(photo);
                    }
                    // The photo's flag and the check box are updated after the selector, so the
                    // next page change shows the new state.
                    photo.setSelected(!selected);
                    updateSelectedBox(!selected);
                }
            }
        });
        // 发送按钮
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is committed before RESULT_OK is set, and both happen before the
                // activity exits.
                selectionManager
                        .commitSelection();
                setResult(RESULT_OK);
                exitActivity();
            }
        });
    }

    private void initViews() {
        View positionLayout = findViewById(IdRes.position_layout);
        ImageView animationView = (ImageView) findViewById(IdRes.animation);
        positionText = (TextView) findViewById(IdRes.position);
        previewRoot = (RelativeLayout) findViewById(IdRes.layout_photo_preview_root);
        selectedLayout = (RelativeLayout) findViewById(IdRes.rl_selected);
        selectedBox = (ImageView) findViewById(IdRes.box_selected);
        sendButton = (Button) findViewById(IdRes.btn_send);
        ((TextView) findViewById(IdRes.sum)).setText(String
                .valueOf(photoItems.size()));
        // 初始化ViewPage
        GifCache.getInstance().init(getApplication());
        // GifCache is initialised first, so imageLoader is set before the adapter's pages call
        // bindPageView.
        imageLoader = GifCache.getInstance().imageLoader;
        viewPager = (ViewPager) findViewById(IdRes.pager);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Set after the adapter is attached, because the adapter determines how many pages there
        // are.
        viewPager.setCurrentItem(startIndex);
        // Keeps one page on each side of the current one, so at most three pages are inflated at a
        // time.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager
                .setPadding(0, ScreenUtil.dp2px(25, this), 0, 0);
        // The selection bar and send button appear only in PHOTO_PREVIEW_ALL mode; the other modes
        // are view-only.
        if (pickType == PHOTO_PREVIEW_ALL) {
            previewRoot.setVisibility(View.VISIBLE);
            updateSelectedBox(photoItems.getByIndex(startIndex).getSelected());
        } else {
            previewRoot.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean handleBackKey() {
        // Back reports RESULT_CANCELED and exits without committing the selection.
        setResult(RESULT_CANCELED);
        exitActivity();
        return super.handleBackKey();
    }

    // 预览已选择的图片
    public static final int PHOTO_PREVIEW_ALL = 1;
    /**
     * Previews the selector's visible photos, with the selection bar hidden.
     */
    public static final int PHOTO_PREVIEW_SESSION = 2;
    // 通过intent中的url列表加载图片进行预览
    public static final int PHOTO_PREVIEW_NET = 3;

    // 放在跳转intent中的TAG
    public static final String KEY_INDEX = "index";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URLS = "urls";

    /**
     * Tag set on the view of the page that becomes current in setPrimaryItem.
     */
    private static final String TAG_PAGER_CAN_SCROLL = "current_page";

    // 正在预览的图片
    PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.sdk_activity_photo_preview);
        // The photo selector comes from WebManager and supplies the source photos, the toggling
        // and the final commit.
        appComponent = WebManager.getInstanceWith(this);
        selectionManager = appComponent.getPhotoSelector();
        Intent intent = getIntent();
        // 初始化获取显示的相片
        pickType = intent.getIntExtra(KEY_TYPE, PHOTO_PREVIEW_ALL);
        // Any type other than the three constants leaves photoItems null.
        switch (pickType) {
            case PHOTO_PREVIEW_ALL:
                photoItems = selectionManager.getSelected().copy();
                break;
            case PHOTO_PREVIEW_SESSION:
                photoItems = selectionManager.getVisible().copy();
                break;
            case PHOTO_PREVIEW_NET:
                // A missing URL list gives an empty map and therefore zero pages.
                ArrayList<String> origin = getIntent().getStringArrayListExtra(KEY_URLS);
                photoItems = new OrderedMap<>();
                if (origin != null) {
                    for (int i = 0; i < origin.size(); ++i) {
                        String uri = origin.get(i);
                        DyLog2.info("uri " + i + " = " + uri);
                        Photo photo = new Photo();
                        photo.setDisplayName(uri);
                        photo.setUri(Uri.parse(uri));
                        photo.setKey(uri);
                        photo.setSortKey("");
                        photo.setPath("");
                        photo.setCount(0);
                        // The map key adds the index to the URL so repeated URLs stay separate
                        // pages: ["a.jpg", "a.jpg"] gives the keys "a.jpg0" and "a.jpg1", while
                        // each Photo keeps "a.jpg" as its own key.
                        photoItems.put(uri + i, photo);
                    }
                }
                break;
        }
        startIndex = intent.getIntExtra(KEY_INDEX, 0);

        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from WebManager's activity stack once it is destroyed.
        WebManager.getInstanceWith(this)
                .getActivityStack().remove(this);
    }
}
