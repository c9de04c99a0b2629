package com.renletra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.photo.Photo;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;
import app.gif.cache.GifCache;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

public class PhotoPreviewActivity extends BaseActivity {
    private RelativeLayout rootLayout;

    private RelativeLayout selectLayout;
    PhotoView photoView;

    private ImageView selectBox;

    private Button sendButton;
    private TextView pageIndicator;
    private ViewPager pager;

    private boolean fromSource;

    private WebManager appComponent;

    private int previewMode = 3;

    private PhotoSelector selectionManager;

    private int startIndex;

    private OrderedMap<String, Photo> photoList;

    private HashSet<ViewGroup> pageViews = new HashSet<>();

    private View.OnTouchListener touchListener = new PhotoTouchListener(this);

    static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    ImageLoader imageLoader;

    @Override
    protected boolean handleBackKey() {
        exitActivity();
        return super.handleBackKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.sdk_activity_photo_preview);

        appComponent = WebManager.getInstanceWith(this);

        selectionManager = appComponent.getPhotoSelector();

        previewMode = getIntent().getIntExtra("type", 1);

        fromSource = getIntent().getBooleanExtra("from", false);

        switch (previewMode) {
            case 1: {
                photoList = selectionManager.getSelected().copy();
            }
            break;

            case 2: {
                photoList = selectionManager.getVisible().copy();
            }
            break;
            case 3: { //大图
                ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
                photoList = new OrderedMap<>();
                if (null != urls) {
                    for (int i = 0; i < urls.size(); i++) {
                        String url = urls.get(i);
                        Photo p = new Photo();
                        p.setDisplayName(url);
                        p.setUri(Uri.parse(url));
                        p.setKey(url);
                        p.setSortKey("");
                        p.setPath("");
                        p.setCount(0);
                        photoList.put(url + i, p);
                    }
                }
            }
            break;
        }

        startIndex = getIntent().getIntExtra("index", 0);

        Log.i("Uri", "size " + photoList.size());

        initViews();

        setListeners();
    }

    private void initViews() {
        findViewById(IdRes.position_layout);
        ImageView animationView = (ImageView) findViewById(IdRes.animation);

        pageIndicator = (TextView) findViewById(IdRes.position);

        rootLayout = (RelativeLayout) findViewById(IdRes.layout_photo_preview_root);
        selectLayout = (RelativeLayout) findViewById(IdRes.rl_selected);
        selectBox = (ImageView) findViewById(IdRes.box_selected);
        sendButton = (Button) findViewById(IdRes.btn_send);

        TextView sum = (TextView) findViewById(IdRes.sum);
        sum.setText(String.valueOf(photoList.size()));

        GifCache.getInstance().init(getApplication());

        imageLoader = GifCache.getInstance().imageLoader;

        pager = (ViewPager) findViewById(IdRes.pager);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.setCurrentItem(startIndex);
        pager.setOffscreenPageLimit(1);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        int paddingTop = ScreenUtil.dp2px(25.0F, this);
        pager.setPadding(0, paddingTop, 0, 0);

        if (previewMode == 1) {
            rootLayout.setVisibility(View.VISIBLE);
            setSelectedState(photoList.getByIndex(startIndex).getSelected());
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                pageIndicator.setText(String.valueOf(position + 1));

                Photo p = photoList.getByIndex(position);
                setSelectedState(p.getSelected());
            }
        });

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = pager.getCurrentItem();
                Photo p = photoList.getByIndex(currentItem);

                DyLog2.debug("QiSH", "PhotoPreviewActivity(onClick): KEY=" + p.getKey());

                if (previewMode != 1) {
                    return;
                }

                if (selectionManager.getSelected().containsKey(p.getKey())) {
                    selectionManager.unselectSelected(p);
                    p.setSelected(false);
                    setSelectedState(false);
                } else {
                    selectionManager.select(p);
                    p.setSelected(true);
                    setSelectedState(true);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromSource) {
                    appComponent.getPhotoSelector().commitSelection();

                    PhotoSelector photoSelector = WebManager.getInstanceWith(PhotoPreviewActivity.this).getPhotoSelector();
                    WebManager.getSelectBitmapCallBack().callBack(photoSelector.getPaths());
                    photoSelector.clearSelection();
                    WebManager.getInstanceWith(PhotoPreviewActivity.this).getActivityStack().finishAll();
                } else {
                    selectionManager.commitSelection();
                    ActivitySwitcher.switchBackToWithInputWebActivity(PhotoPreviewActivity.this);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        WebManager.getInstanceWith(this).getActivityStack().remove(this);

        imageLoader.cancelDisplayTask(photoView);
    }

    private void setSelectedState(boolean selected) {
        selectBox.setImageResource(selected ? DrawableRes.sdk_photo_selected : DrawableRes.sdk_photo_unselect);
    }

    /**
     * Shows a GIF in a WebView when it fits the screen, otherwise as a large picture.
     *
     * @param gifView WebView for GIF
     * @param path    image path
     */
    final void loadGif(final ImageView picView, final WebView gifView, final WebView largeView,
                       final TextView infoGetter, final String key, final String path) {

        DyLog2.debug("QiSH", "readGif " + key + " ---- " + path);

        infoGetter.setVisibility(View.INVISIBLE);

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        int picWidth = options.outWidth;
        int picHeight = options.outHeight;

        int availableWidth = ScreenUtil.getScreenWidth() -
                getResources().getDimensionPixelOffset(DimenRes.sdk_normal_gif_webview_margin_left)
                - getResources().getDimensionPixelOffset(DimenRes.sdk_normal_gif_webview_margin_right);
        int availableHeight = ImageFileUtils.getVisibleFrameHeight(this);

        int maxPossibleResizeHeight = availableWidth * picHeight / picWidth;

        DyLog2.debug("QiSH", "availableWidth=" + availableWidth + " availableHeight=" + availableHeight + " maxPossibleResizeHeight=" + maxPossibleResizeHeight + " picWidth=" + picWidth + " picHeight=" + picHeight);

        if (picWidth >= availableWidth || picHeight >= availableHeight || maxPossibleResizeHeight >= availableHeight) {
            loadLargePicture(picView, largeView, key, path);
            return;
        }

        gifView.setVisibility(View.VISIBLE);
        picView.setVisibility(View.GONE);

        View gifContainer = (View) gifView.getParent();
        setSaveOnLongClick(gifContainer, key, path);

        gifView.getSettings().setJavaScriptEnabled(true);
        gifView.getSettings().setUseWideViewPort(true);
        gifView.getSettings().setLoadWithOverviewMode(true);
        gifView.getSettings().setBuiltInZoomControls(false);
        gifView.getSettings().setDisplayZoomControls(false);
        gifView.getSettings().setSupportZoom(false);

        gifView.setVerticalScrollBarEnabled(false);
        gifView.setHorizontalScrollBarEnabled(false);

        String url = new File(path).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
        url = "file://" + url;
        final String data = "<html>\n" +
                "<head>\n" +
                "     <style>\n" +
                "          html,body{background:transparent;margin:0;padding:0;}" +
                "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                "     </style>\n" +
                "     <script type=\"text/javascript\">\n" +
                "     var imgUrl = \"" + url + "\";" +
                "     var objImage = new Image();\n" +
                "     var realWidth = 0;\n" +
                "     var realHeight = 0;\n" +
                "\n" +
                "     function onLoad() {\n" +
                "          objImage.onload = function() {\n" +
                "               realWidth = objImage.width;\n" +
                "               realHeight = objImage.height;\n" +
                "\n" +
                "               document.gagImg.src = imgUrl;\n" +
                "               onResize();\n" +
                "          }\n" +
                "          objImage.src = imgUrl;\n" +
                "     }\n" +
                "\n" +
                "     function onResize() {\n" +
                "          var scale = 1;\n" +
                "          var newWidth = document.gagImg.width;\n" +
                "          var newHeight = document.gagImg.height;\n" +
                "          if (realHeight > newHeight) {\n" +
                "               scale = realHeight / newHeight;\n" +
                "          } else {\n" +
                "               scale = newHeight / realHeight;\n" +
                "          }\n" +
                "\n" +
                "          hiddenHeight = Math.ceil(30 * 1);\n" +
                "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n" +
                "          document.getElementById('hiddenBar').style.marginTop = 0 + \"px\";\n" +
                "     }\n" +
                "     </script>\n" +
                "</head>\n" +
                "<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                "     <table style=\"width: 100%;height:100%;\">\n" +
                "          <tr style=\"height: 100%;\">\n" +
                "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n" +
                "                    <div style=\"display:block\">\n" +
                "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n" +
                "                    </div>\n" +
                "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n" +
                "               </td>\n" +
                "          </tr>\n" +
                "     </table>\n" +
                "</body>\n" +
                "</html>";
        gifView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);

        gifView.setTag(new Object());
    }

    private void loadLargePicture(final ImageView picView, final WebView largeView, final String key, final String path) {
        DyLog2.debug("QiSH", "readLarge " + key + " ---- " + path);

        largeView.setVisibility(View.VISIBLE);

        picView.setVisibility(View.GONE);

        setSaveOnLongClick(largeView, key, path);

        largeView.setOnTouchListener(touchListener);

        largeView.getSettings().setJavaScriptEnabled(true);
        largeView.getSettings().setUseWideViewPort(true);
        largeView.getSettings().setLoadWithOverviewMode(true);
        largeView.getSettings().setBuiltInZoomControls(true);
        largeView.getSettings().setDisplayZoomControls(false);

        largeView.setVerticalScrollBarEnabled(false);
        largeView.setHorizontalScrollBarEnabled(false);

        String url = new File(path).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
        url = "file://" + url;
        final String data = "<html>\n" +
                "<head>\n" +
                "     <style>\n" +
                "          html,body{background:transparent;margin:0;padding:0;}" +
                "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                "     </style>\n" +
                "     <script type=\"text/javascript\">\n" +
                "     var imgUrl = \"" + url + "\";" +
                "     var objImage = new Image();\n" +
                "     var realWidth = 0;\n" +
                "     var realHeight = 0;\n" +
                "\n" +
                "     function onLoad() {\n" +
                "          objImage.onload = function() {\n" +
                "               realWidth = objImage.width;\n" +
                "               realHeight = objImage.height;\n" +
                "\n" +
                "               document.gagImg.src = imgUrl;\n" +
                "               onResize();\n" +
                "          }\n" +
                "          objImage.src = imgUrl;\n" +
                "     }\n" +
                "\n" +
                "     function onResize() {\n" +
                "          var scale = 1;\n" +
                "          var newWidth = document.gagImg.width;\n" +
                "          var newHeight = document.gagImg.height;\n" +
                "          if (realHeight > newHeight) {\n" +
                "               scale = realHeight / newHeight;\n" +
                "          } else {\n" +
                "               scale = newHeight / realHeight;\n" +
                "          }\n" +
                "\n" +
                "          hiddenHeight = Math.ceil(30 * scale);\n" +
                "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n" +
                "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n" +
                "     }\n" +
                "     </script>\n" +
                "</head>\n" +
                "<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                "     <table style=\"width: 100%;height:100%;\">\n" +
                "          <tr style=\"height: 100%;\">\n" +
                "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n" +
                "                    <div style=\"display:block\">\n" +
                "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n" +
                "                    </div>\n" +
                "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n" +
                "               </td>\n" +
                "          </tr>\n" +
                "     </table>\n" +
                "</body>\n" +
                "</html>";
        largeView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);

        largeView.setVisibility(View.VISIBLE);

        largeView.setTag(new Object());
    }

    /**
     * Shows a static picture; pictures too large for a bitmap go to the large-picture WebView.
     *
     * @param largeView WebView for large pictures
     * @param path      picture path
     */
    final void loadPicture(final ImageView picView, final WebView gifView, final WebView largeView,
                           final TextView errorHolder, final String key, final String path) {
        DyLog2.debug("QiSH", "readPicture " + key + " ---- " + path);

        boolean tooLarge = ImageFileUtils.isTooLargeForTexture(path);
        if (tooLarge) {
            loadLargePicture(picView, largeView, key, path);
            return;
        }

        AsyncTask<Void, Bitmap, Bitmap> task = new AsyncTask<Void, Bitmap, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return ImageFileUtils.decodeSampledBitmap(path, 2000, 3000);
                } catch (OutOfMemoryError e) {
                    // free cached memory and try once more
                    imageLoader.clearMemoryCache();
                    try {
                        return ImageFileUtils.decodeSampledBitmap(path, 2000, 3000);
                    } catch (OutOfMemoryError e2) {
                        return null;
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                if (result != null) {
                    picView.setVisibility(View.VISIBLE);
                    picView.setImageBitmap(result);

                    PhotoPreviewActivity.this.setSaveOnLongClick(picView, key, path);

                    errorHolder.setVisibility(View.INVISIBLE);

                    DyLog2.info("QiSH", "read picture " + path + " onPostExecute set bitmap");
                } else {
                    DyLog2.error("QiSH", "read picture onPostExecute bitmap is NULL");
                    errorHolder.setText(StringRes.web_sdk_picture_read_failed);
                    picView.setVisibility(View.INVISIBLE);
                    errorHolder.setVisibility(View.VISIBLE);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setSaveOnLongClick(View container, final String key, final String path) {
        container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (previewMode == 3) {//大图模式
                    PhotoPreviewMenu.create(PhotoPreviewActivity.this, getWindow().getDecorView(), path);
                }
                return true;
            }
        });
    }

    private void bindPage(int position, View view, boolean force) {
        DyLog2.info("QiSH", "Handle page " + (position + 1) + " " + force);

        photoView = (PhotoView) view.findViewById(IdRes.image);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        final WebView gifView = (WebView) view.findViewById(IdRes.gif);
        gifView.setBackgroundColor(getResources().getColor(ColorRes.sdk_transparent));
        gifView.setVisibility(View.INVISIBLE);

        final WebView largeView = (WebView) view.findViewById(IdRes.large);
        largeView.setBackgroundColor(getResources().getColor(ColorRes.sdk_transparent));
        largeView.setVisibility(View.INVISIBLE);
        largeView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        final TextView errorHolder = (TextView) view.findViewById(IdRes.wait);
        final TextView errorInfo = (TextView) view.findViewById(IdRes.error);
        Photo photo = photoList.getByIndex(position);
        if (null == photo) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && previewMode != 3) {
            String displayName = photo.getDisplayName();
            Uri uri = photo.getUri();
            if (null == uri) {
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + displayName);
            }
            imageLoader.displayImage(uri.toString(), photoView, displayOptions, new PhotoLoadFallback(this, displayName, errorInfo, gifView, largeView));
        } else {
            // the picked photos' keys are file paths, the viewer's are URLs
            String url = previewMode == 3 ? photo.getKey() : "file://" + photo.getKey();
            imageLoader.displayImage(url, photoView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    File file = imageLoader.getDiskCache().get(imageUri);
                    if (file == null) {
                        DyLog2.error("QiSH", "onLoadCompleted image file is NULL");
                        errorInfo.setVisibility(View.VISIBLE);
                        errorInfo.setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                        return;
                    }

                    if (ImageFileUtils.isGifFile(file)) {
                        loadGif((PhotoView) view, gifView, largeView, errorInfo, imageUri, file.getAbsolutePath());
                    } else {
                        loadPicture((PhotoView) view, gifView, largeView, errorInfo, imageUri, file.getAbsolutePath());
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);

                    errorInfo.setVisibility(View.VISIBLE);
                    errorInfo.setText(getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                }
            });
        }
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        PhotoPagerAdapter() {
            this.inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return photoList == null ? 0 : photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(LayoutRes.sdk_galleryactivity_item, view, false);
            bindPage(position, imageLayout, true);
            ((ViewPager) view).addView(imageLayout, 0);

            pageViews.add((ViewGroup) imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            if (!(object instanceof ViewGroup)) {
                return;
            }

            view.removeView((View) object);
            pageViews.remove(object);
            // 释放所有的图片
            ImageFileUtils.releaseViewBitmaps((ViewGroup) object, true);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            View view = (View) object;
            if (view == null) {
                return;
            }

            view.setTag("current_page");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            if (photoView.getDrawable() != null) {
                return;
            }

            bindPage(position, view, false);
        }
    }
}
