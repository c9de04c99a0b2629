/*
 * Supplies ViewPager pages that each show one ImageItem at screen size. The view depends on the
 * item: a GifView for sources ending in ".gif", a PhotoView for small images, and otherwise a
 * SubsamplingScaleImageView. instantiateItem builds a FrameLayout whose child 0 is the image view
 * and child 1 a progress bar, tags it with the item, and hands it to loadItem, which routes to
 * gif, local or network loading. Loads of large images wait for the first layout pass, show any
 * memory-cached bitmap first, then call loadBigImage to set the full file. ImageLoadCallback and
 * DownloadProgressListener hold the adapter and views weakly while reporting load results and
 * progress.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.gif.cache.GifCache;
import com.common.lib.display.ImageDisplayer;
import app.gif.loader.GifLoader;
import app.gif.loader.GifView;
import app.gif.loader.MovieCallback;
import app.util.BitmapUtils;
import app.util.UrlUtils;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.renletra.misc.DyLog2;
import com.renletra.misc.LogConfig;
import com.zallarix.lib.showlargeimage.R;
import com.zallarix.lib.showlargeimage.SubsamplingScaleImageView;
import com.zallarix.lib.showlargeimage.loader.LargeImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScaleImageViewAlbumAdapter extends PagerAdapter implements View.OnLongClickListener, View.OnClickListener, PhotoViewAttacher.OnPhotoTapListener {
    /**
     * Static and reassigned by every constructor, so all adapter instances share the
     * ImageDisplayer created most recently.
     */
    private static ImageDisplayer imageLoader;
    /**
     * Read by ImageLoadCallback.onLoadingFailed: the overlay is hidden on failure only while this
     * is false.
     */
    public boolean loaded;
    private Context context;
    private List<ImageItem> items;
    /**
     * One-shot flag consumed by notifyPageReady. It is cleared before pageListener.onImageReady
     * runs, so later loads do not repeat the notification.
     */
    private boolean pendingNotify;

    private android.view.View.OnClickListener clickListener;
    private android.view.View.OnLongClickListener longClickListener;
    private SubsamplingScaleImageView.PageListener pageListener;
    /**
     * destroyItem adds pages here; findRecycledPage removes the first page of the requested kind.
     */
    private List<FrameLayout> recycledPages;

    /**
     * A download overlay is added to a page only when this is true and the item still needs a
     * download.
     */
    private boolean overlayEnabled;
    /**
     * Screen size captured at construction and used as each page's layout size. loadBigImage sets
     * no image while either value is 0.
     */
    private int itemHeight;
    private int itemWidth;
    /**
     * Holds the thumbnail that loadCachedThumbnail last read from the cache, whether or not it was
     * usable.
     */
    private Bitmap cachedBitmap;
    /**
     * Part of the thumbnail cache key built in loadCachedThumbnail; for example, 200 gives the
     * suffix "_size200x200".
     */
    private int thumbnailSize;
    private ViewPager viewPager;

    /**
     * Pages for the items, to be set on viewPager; each page is screen-sized.
     */
    public ScaleImageViewAlbumAdapter(Context context, List<ImageItem> items, ViewPager viewPager) {
        this.context = context;
        this.items = items;
        this.viewPager = viewPager;
        this.recycledPages = new ArrayList<>();
        // The shared gif cache is initialised with the application context before any page reads
        // bitmaps or files from it.
        GifCache.getInstance().init((Application) context.getApplicationContext());
        imageLoader = new ImageDisplayer();
        itemWidth = ScreenUtils.getScreenWidth();
        itemHeight = ScreenUtils.getScreenHeight();
    }

    /**
     * Scans the recycled pages in order and removes and returns the first one whose tagged item's
     * BitmapUtils.isSuitableSize result equals onlySmall. It returns null when none matches or the
     * list is empty. Every page must carry an ImageItem tag, which instantiateItem sets.
     */
    public FrameLayout findRecycledPage(boolean onlySmall) {
        int count = recycledPages.size();
        for (int i = 0; i < count; i++) {
            FrameLayout layout = recycledPages.get(i);
            ImageItem item = (ImageItem) layout.getTag();
            boolean foundOneOfRequestedType = onlySmall == BitmapUtils.isSuitableSize(item.getWidth(), item.getHeight());
            if (foundOneOfRequestedType) {
                return recycledPages.remove(i);
            }
        }

        return null;
    }

    /**
     * The overlay's clicks reach onClick, which treats a RelativeLayout as an overlay and starts
     * the download through loadFromTags.
     */
    private View addOverlayView(FrameLayout container) {
        View overlay = createOverlayView();
        overlay.setOnClickListener(this);
        container.addView(overlay);
        return overlay;
    }


    /**
     * Chooses the load path from the source path: a ".gif" suffix goes to GifLoader, a local path
     * to loadImage, and anything else to loadAfterLayout. The view must match the type
     * instantiateItem built for the same item, or the casts further down fail.
     */
    private void loadItem(View imageView, View progressBar, View overlayView, int position, boolean isSmall) {
        ImageItem objectItem = items.get(position);
        String filePath = objectItem.getSourcePath();
        if (filePath.endsWith(".gif")) {
            GifLoader.showGif((GifView) imageView, progressBar, objectItem.getCacheKey(), objectItem.getSourcePath(), new MovieCallback() {
                                  @Override
                                  public void onMovieLoaded(String key, String filePath, Movie movie) {
                                      {
                                          // The movie may arrive after paging, so every live page
                                          // is scanned and matched by source path rather than the
                                          // view captured at call time. Child 0 must be the image
                                          // view, and the page carries a DefaultImageItem tag.
                                          int count = viewPager.getChildCount();
                                          for (int i = 0; i < count; i++) {
                                              FrameLayout childLayout = (FrameLayout) viewPager.getChildAt(i);
                                              View childImageView = childLayout.getChildAt(0);
                                              DefaultImageItem item = (DefaultImageItem) childLayout.getTag();
                                              // filePath here is the callback's parameter, not the
                                              // outer source path, so the check matches whichever
                                              // gif actually finished.
                                              if (filePath.equals(item.getSourcePath())) {
                                                  if (childImageView instanceof GifView) {
                                                      ((GifView) childImageView).setMovie(movie);
                                                      // Child 1 is the progress bar that instantiateItem
                                                      // adds right after the image view; it is hidden once
                                                      // the movie is showing.
                                                      childLayout.getChildAt(1).setVisibility(View.GONE);
                                                  }
                                              }
                                          }
                                      }
                                  }

                                  @Override
                                  public void onLoadFailed(String key, String filePath) {

                                  }
                              }
            );
        } else {
            if (UrlUtils.isLocalPath(filePath)) {
                loadImage(imageView, progressBar, position, isSmall);
            } else {
                loadAfterLayout(imageView, progressBar, overlayView, objectItem, isSmall);
            }
        }
    }

    /**
     * Sets the full image on a large-image view. Every load error hides the progress bar and
     * reports pageListener.onLoadFailed; a successful image load only hides the progress bar. The
     * size given to the image source prefers the requested size over the item's natural size, and
     * reads the file's bounds when either dimension is still not positive. The bitmap argument is
     * not consulted here; the thumbnail argument decides whether a preview is passed along.
     */
    private void loadBigImage(final SubsamplingScaleImageView imageView, final View progressBar, final ImageItem objectItem,
                              final String filePath, boolean isFinishedLayout, Bitmap bitmap, Bitmap thumbnailbitmap) {
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {

            @Override
            public void onTileLoadError(Exception e) {
                super.onTileLoadError(e);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (pageListener != null) {
                    pageListener.onLoadFailed();
                }
            }

            @Override
            public void onReady() {
                super.onReady();

            }

            @Override
            public void onPreviewLoadError(Exception e) {
                super.onPreviewLoadError(e);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (pageListener != null) {
                    pageListener.onLoadFailed();
                }
            }

            @Override
            public void onImageLoadError(Exception e) {
                super.onImageLoadError(e);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (pageListener != null) {
                    pageListener.onLoadFailed();
                }
            }

            @Override
            public void onImageLoaded() {
                super.onImageLoaded();
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
        });
        // Fires the one-shot ready notification before the image source is set, so the listener
        // may hear it while the full image is still loading.
        notifyPageReady();
        if (this.itemWidth != 0 && this.itemHeight != 0) {
            int w, h;
            if (objectItem.getRequestedWidth() == 0) {
                w = objectItem.getWidth();
            } else {
                w = objectItem.getRequestedWidth();
            }
            if (objectItem.getRequestedHeight() == 0) {
                h = objectItem.getHeight();
            } else {
                h = objectItem.getRequestedHeight();
            }

            // Example: requested 0x0 with a natural size of 1200x800 gives w=1200 and h=800 and
            // skips the file read. Natural 0x0 as well falls through to BitmapUtils.readBounds. If
            // that still yields non-positive values, no image is set.
            if (w <= 0 || h <= 0) {
                BitmapFactory.Options options = BitmapUtils.readBounds(filePath);
                w = options.outWidth;
                h = options.outHeight;
            }

            if (w > 0 && h > 0) {
                ImageSource source;

                // With no thumbnail, an image is set only on the call that comes before layout has
                // finished. The post-layout local path passes true only with a thumbnail, which
                // takes the preview branch; without one it passes false, so the image is set.
                if (thumbnailbitmap == null) {
                    if (!isFinishedLayout) {
                        source = ImageSource.uri(filePath);
                        source.dimensions(w, h);
                        imageView.setImage(source);
                    }
                } else {
                    // The thumbnail is shown as the preview while the full file is decoded from
                    // its uri at the given dimensions.
                    source = ImageSource.uri(filePath);
                    source.dimensions(w, h);
                    imageView.setImage(source, ImageSource.bitmap(thumbnailbitmap));
                }
            }
        }

    }

    /**
     * isSmall chose the view type in instantiateItem, so small items are PhotoViews and the others
     * SubsamplingScaleImageViews; the casts rely on that pairing.
     */
    private void loadImage(View imageView, View progressBar, int position, boolean isSmall) {
        if (isSmall) {
            loadThumbnail((PhotoView) imageView, (ProgressBar) progressBar, position);
        } else {
            SubsamplingScaleImageView scalImageView = (SubsamplingScaleImageView) imageView;
            scalImageView.setIsLocalImage(true);
            loadImageSize(scalImageView, (ProgressBar) progressBar, position);
        }
    }

    /**
     * Shows a small local image in two passes. The memory-cached bitmap is shown if it is still
     * usable; otherwise the image is displayed at the item's own size. A second display at half
     * the screen size then follows; for example, a 1080x1920 screen requests 540x960. The progress
     * bar shown first is hidden by the listener when loading starts, completes or fails.
     */
    private void loadThumbnail(final ImageView imageView, final ProgressBar progressBar, int position) {
        final ImageItem objectItem = items.get(position);
        final String localPath = objectItem.getLoadPath();
        progressBar.setVisibility(View.VISIBLE);

        Bitmap bitmap = GifCache.getInstance().getBitmap(objectItem.getCacheKey());
        if(LogConfig.enabled){
            DyLog2.debug("ImageLoader", "memery bitmap 2 : " + bitmap+" "+objectItem.getCacheKey());
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageLoader.display(imageView, localPath, 0, ImageView.ScaleType.FIT_CENTER, objectItem.getWidth(), objectItem.getHeight(), objectItem.getLastModified(), null, 0);
        }

        notifyPageReady();

        int width = ScreenUtils.getScreenWidth() / 2;
        int height = ScreenUtils.getScreenHeight() / 2;

        imageLoader.display(imageView, localPath, 0, ImageView.ScaleType.FIT_CENTER, width, height, objectItem.getLastModified(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String path, View view) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String path, View view, FailReason arg2) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }


            @Override
            public void onLoadingComplete(String arg0, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }
        }, 1);
    }

    /**
     * Prepares a local large image. The file's bounds are stored as the item's requested size, so
     * loadBigImage uses them ahead of the item's natural size. The item is marked as pending
     * download. The full load waits for the view's first layout, and a memory-cached bitmap, if
     * present, is passed in as the thumbnail.
     */
    private void loadImageSize(final SubsamplingScaleImageView imageView, final ProgressBar progressBar, int position) {
        final ImageItem item = items.get(position);
        final String localPath = item.getLoadPath();

        Bitmap bitmap = GifCache.getInstance().getBitmap(item.getCacheKey());
        if(LogConfig.enabled){
            DyLog2.debug("ImageLoader", "memery bitmap 2 : " + bitmap+" "+item.getCacheKey());
        }
        BitmapFactory.Options options = BitmapUtils.readBounds(localPath);
        item.setRequestedWidth(options.outWidth);
        item.setRequestedHeight(options.outHeight);
        // For source type 1 items this makes needsDownload consult the gif cache instead of
        // returning false.
        item.setPendingDownload(true);

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        loadBigImage(imageView, progressBar, item, localPath, bitmap != null, null, bitmap);
                        // The listener is removed after its first call so loadBigImage runs once
                        // per page; otherwise every later layout pass would set the image again.
                        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Small network images load into the PhotoView at once. Large ones wait for the first layout,
     * when the view has its size, and the listener is removed so the preview load starts only
     * once.
     */
    private void loadAfterLayout(final View imageView, final View progressBar, final View overView, final ImageItem item, boolean isSmall) {
        if (isSmall) {
            loadNetworkImage((PhotoView) imageView, (ProgressBar) progressBar, null, item);
        } else {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            if (LogConfig.enabled) {
                                DyLog2.debug("SubsamplingScaleImageView", "imageview size is " + imageView.getWidth() + " " + imageView.getHeight());
                            }

                            loadPreview((SubsamplingScaleImageView) imageView, (ProgressBar) progressBar, null, item);
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
        }

    }

    /**
     * Shows a memory-cached bitmap as a tiled source first, if there is one, then asks
     * LargeImageLoader for the image. Its ImageLoadCallback parses the returned uri and calls
     * loadBigImage with the resulting size and path.
     */
    private void loadPreview(SubsamplingScaleImageView imageView, ProgressBar progressBar, View overView, final ImageItem objectItem) {
        String cacheKey = objectItem.getCacheKey();
        progressBar.setVisibility(View.VISIBLE);

        Bitmap bitmap = GifCache.getInstance().getBitmap(cacheKey);
        if(LogConfig.enabled){
            DyLog2.debug("ImageLoader", "memery bitmap 2 : " + bitmap+" "+cacheKey);
        }
        if (bitmap != null) {
            ImageSource source = ImageSource.bitmap(bitmap);
            source.tiling(true);
            imageView.setImage(source);
        }

        notifyPageReady();

        LargeImageLoader.loadImage(objectItem.getLoadPath(), new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, new ImageLoadCallback(this, imageView, progressBar, overView, objectItem), null);
    }

    /**
     * Fills the PhotoView from the memory cache, or else from the thumbnail cache, before
     * LargeImageLoader loads the full image into it. The progress bar shown here is hidden by
     * ImageLoadCallback.
     */
    private void loadNetworkImage(PhotoView imageView, ProgressBar progressBar, View overView, final ImageItem objectItem) {
        progressBar.setVisibility(View.VISIBLE);
        final String cacheKey = objectItem.getCacheKey();
        Bitmap bitmap = GifCache.getInstance().getBitmap(cacheKey);
        if(LogConfig.enabled){
            DyLog2.debug("ImageLoader", "memery bitmap 2 : " + bitmap+" "+cacheKey);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            loadCachedThumbnail(imageView, objectItem);
        }

        notifyPageReady();

        LargeImageLoader.loadPhotoImage(objectItem.getLoadPath(), imageView, 0, new ImageLoadCallback(this, imageView, progressBar, overView, objectItem), null);
    }

    private void loadCachedThumbnail(ImageView imageView, ImageItem objectItem) {
        // Example: a file key K with thumbnailSize 200 gives the cache key "K_size200x200". A
        // recycled bitmap is not shown.
        String key = UrlUtils.getUrlKey(objectItem.getFilePath(), 0) + "_size" + thumbnailSize + "x" + thumbnailSize;
        cachedBitmap = GifCache.getInstance().getBitmap(key);
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            imageView.setImageBitmap(cachedBitmap);
        }
    }

    /**
     * Does nothing unless pendingNotify is set. The flag is cleared before calling the listener,
     * so at most one ready notification goes out per setting.
     */
    private void notifyPageReady() {
        if (!pendingNotify)
            return;
        pendingNotify = false;
        if (pageListener != null) {
            pageListener.onImageReady();
        }
    }

    /**
     * PhotoView taps arrive through onPhotoTap, which forwards to onClick; other image views use a
     * plain click listener. Long clicks on every kind of image view go to onLongClick.
     */
    private void setClickListeners(View imageView, boolean isSmall, ImageItem objectItem) {
        if (isSmall) {
            ((PhotoView) imageView).setOnPhotoTapListener(this);
        } else {
            imageView.setOnClickListener(this);
        }
        imageView.setOnLongClickListener(this);
    }

    /**
     * loadFromTags reads these three tags back when the overlay is clicked, to find the item and
     * the view to load into.
     */
    private void setTags(View overView, boolean isSmall, View imageView, ImageItem objectItem) {
        overView.setTag(R.id.isSmall, isSmall);
        overView.setTag(R.id.image_view, imageView);
        overView.setTag(R.id.object, objectItem);
    }

    /**
     * The page is kept for findRecycledPage before it leaves the container; its item tag stays on
     * it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if(LogConfig.enabled){
            DyLog2.debug("ScaleImageViewAlbumAdapter","destroyItem     : " + object);
        }
        FrameLayout layout = (FrameLayout) object;
        recycledPages.add(layout);
        container.removeView(layout);
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageItem objectItem = items.get(position);
        boolean isSmall =  objectItem.isSmallImage();
        View imageView = null;
        FrameLayout layout = findRecycledPage(isSmall);
        layout = new FrameLayout(context);
        layout.setBackgroundResource(android.R.color.black);
        FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        // A gif view fills the page.
        if (objectItem.getSourcePath().endsWith(".gif")) {
            GifView gifView = new GifView(context);
            imageView = gifView;
            layoutparams.gravity = Gravity.CENTER;
            layoutparams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutparams);
            gifView.setLoadOrigGif(true);
            layout.addView(imageView);
        } else {
            if (isSmall) {
                PhotoView photoView = new PhotoView(context);
                imageView = photoView;
                layoutparams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(layoutparams);
                layout.addView(imageView);
            } else {
                SubsamplingScaleImageView scalImageView = new SubsamplingScaleImageView(context);
                imageView = scalImageView;
                scalImageView.setOnPreviewBigmapDrawed(pageListener);
                layoutparams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(layoutparams);
                layout.addView(imageView);
            }
        }


        // findRecycledPage and the gif callback in loadItem both read this tag to identify the
        // page's item.
        layout.setTag(objectItem);

        ProgressBar progressBar = new ProgressBar(context);
        // A 30dp progress spinner centred over the image; it becomes child 1 of the page, after
        // the image view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(30.0F), ScreenUtils.dpToPx(30.0F));
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);

        layout.addView(progressBar);

        // The overlay exists only when the item still needs a download and overlays are enabled;
        // the same condition is checked again below before the overlay is tagged.
        View overView = objectItem.needsDownload() && overlayEnabled ? addOverlayView(layout) : null;

        // The page is attached before loading starts, so its layout listeners can fire and the gif
        // callback's scan of viewPager children can find it.
        container.addView(layout);
        setClickListeners(imageView, isSmall, objectItem);
        if (objectItem.needsDownload() && overlayEnabled) {
            setTags(overView, isSmall, imageView, objectItem);
            setupOverlay(objectItem, (RelativeLayout) overView);
        }
        loadItem(imageView, progressBar, overView, position, isSmall);
        if(LogConfig.enabled){
            DyLog2.debug("ScaleImageViewAlbumAdapter","instantiateItem : " + layout + "  "+imageView);
        }
        return layout;
    }

    /**
     * instantiateItem returns the page itself as the key, so an identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * No state is saved, so after a restore the pages are rebuilt from items.
     */
    @Override
    public Parcelable saveState() {

        return null;
    }

    /**
     * A RelativeLayout can only be the download overlay, so clicking it starts the download;
     * clicks on anything else go to the outer listener, if one is set.
     */
    @Override
    public void onClick(View arg0) {
        if (arg0 instanceof RelativeLayout) {
            loadFromTags(arg0);
        } else if (clickListener != null) {
            clickListener.onClick(arg0);
        }
    }

    /**
     * Returning false leaves the long click unconsumed, whatever the outer listener does.
     */
    @Override
    public boolean onLongClick(View arg0) {
        if (longClickListener != null) {
            longClickListener.onLongClick(arg0);
        }
        return false;
    }

    @Override
    public void onPhotoTap(View view, float arg1, float arg2) {
        onClick(view);
    }

    /**
     * Starts a download from a clicked overlay using the tags that setTags stored. PhotoViews load
     * through loadPhotoImage; other views load through loadImage with no size limit. Because no
     * seek bar is passed, progress reaches only the overlay's text and bar.
     */
    private void loadFromTags(View arg0) {
        DownloadSeekBar seekBar = null;
        ImageItem item = (ImageItem) arg0.getTag(R.id.object);
        item.setPendingDownload(true);
        boolean isSmall = (Boolean) arg0.getTag(R.id.isSmall);
        View imageView = (View) arg0.getTag(R.id.image_view);
        if (item != null) {
            if (imageView instanceof PhotoView) {
                LargeImageLoader.loadPhotoImage(item.getSourcePath(), (PhotoView) imageView, 0, new ImageLoadCallback(this, imageView, seekBar, arg0, item), new DownloadProgressListener(this, arg0, seekBar, item));
            } else {
                LargeImageLoader.loadImage(item.getSourcePath(), new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, new ImageLoadCallback(this, imageView, seekBar, arg0, item), new DownloadProgressListener(this, arg0, seekBar, item));
            }
        }
    }

    private void setupOverlay(ImageItem item, RelativeLayout overlay) {

    }

    private View createOverlayView() {
        return null;
    }

    /**
     * Holds the adapter, image view, progress bar and overlay weakly, so a pending load does not
     * keep a destroyed page alive; the item itself is held strongly.
     */
    private static class ImageLoadCallback implements ImageLoadingListener {
        private WeakReference<ScaleImageViewAlbumAdapter> adapterRef;
        private WeakReference<View> viewRef;
        private ImageItem item;
        private WeakReference<View> progressRef;
        private WeakReference<View> overlayRef;

        public ImageLoadCallback(ScaleImageViewAlbumAdapter adapter, View iv, View progress, View overlay, ImageItem item) {
            this.adapterRef = new WeakReference<>(adapter);
            this.viewRef = new WeakReference<>(iv);
            this.progressRef = new WeakReference<>(progress);
            this.overlayRef = new WeakReference<>(overlay);
            this.item = item;
        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View arg1, Bitmap bitmap) {
            View progressBar = progressRef.get();
            if (overlayRef.get() != null) {
                overlayRef.get().setVisibility(View.GONE);
            }

            final View imageView = viewRef.get();
            final ScaleImageViewAlbumAdapter adapter = adapterRef.get();
            if (imageView instanceof SubsamplingScaleImageView) {
                // the uri carries "<width>x<height>" before the separator and the file path after it
                if(imageUri.contains(LargeImageLoader.SIZE_PATH_SEPARATOR)){
                    int position = imageUri.indexOf(LargeImageLoader.SIZE_PATH_SEPARATOR);
                    final String filePath = imageUri.substring(position+LargeImageLoader.SIZE_PATH_SEPARATOR.length());
                    imageUri = imageUri.substring(0, position);
                    String[] size = imageUri.split("x");
                    // A size without an "x" split yields fewer than two parts, so no full image is
                    // set.
                    if(size.length > 1){
                        item.setRequestedWidth(Integer.valueOf(size[0]));
                        item.setRequestedHeight(Integer.valueOf(size[1]));

                        GifCache.getInstance().getBitmap(item.getCacheKey());
                        adapter.loadBigImage((SubsamplingScaleImageView) imageView, progressBar, item, filePath,false, bitmap,null);
                    }                    
                }                
            } else {
                // For other views only the progress bar is hidden here.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
            }
            if(LogConfig.enabled){
                if (bitmap != null) {
                    DyLog2.debug("ScaleImageViewAlbumAdapter", "bitmap size : " + bitmap.getWidth() + " " + bitmap.getHeight());
                }
            }            
        }

        @Override
        public void onLoadingFailed(String currentImageUri, View arg1, FailReason arg2) {
            View progressBar = progressRef.get();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // On failure the progress bar is always hidden, but the overlay is hidden only while
            // the adapter's loaded flag is false.
            if (adapterRef.get() != null && !adapterRef.get().loaded) {
                if (overlayRef.get() != null) {
                    overlayRef.get().setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View arg1) {
            View progressBar = progressRef.get();
            if (progressBar == null)
                return;
            // Progress is hidden as soon as loading starts, not when it finishes.
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Reports download progress to an optional seek bar and to the overlay. The overlay must be a
     * RelativeLayout with a TextView at child 0 and a ProgressBar at child 1.
     */
    private static class DownloadProgressListener implements ImageLoadingProgressListener {
        private WeakReference<ScaleImageViewAlbumAdapter> adapterRef;
        private View overlay;
        private DownloadSeekBar seekBar;
        private TextView progressText;
        private ImageItem item;
        private ProgressBar progressBar;
        private StringBuilder textBuilder;

        public DownloadProgressListener(ScaleImageViewAlbumAdapter adapter, View overlay, DownloadSeekBar seekBar, ImageItem item) {
            this.adapterRef = new WeakReference<>(adapter);
            this.overlay = overlay;
            this.seekBar = seekBar;
            this.item = item;
            if (overlay != null) {
                RelativeLayout relativeLayout = (RelativeLayout) overlay;
                this.progressText = (TextView) relativeLayout.getChildAt(0);
                this.progressBar = (ProgressBar) relativeLayout.getChildAt(1);
            }
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            if (seekBar != null) {
                // A total of -1 hides the seek bar instead of setting its range.
                if (total == -1) {
                    seekBar.setVisibility(View.GONE);

                } else {
                    seekBar.setMax(total);
                    seekBar.setProgress(current);
                    if (total == current) {
                        // When the download reaches its total, the seek bar fades out over 800 ms.
                        seekBar.fadeOut(800L);
                    }

                }
            }
            if (overlay != null && adapterRef.get() != null) {
                ScaleImageViewAlbumAdapter adapter = adapterRef.get();
                // A current value of 0 leaves the text unchanged.
                if (current == 0) {
                } else {
                    // Example: current 512 of total 2048 gives 0.25 * 100, so the text becomes
                    // "25%".
                    int percent = (int) (current * 1.0f / total * 100);
                    if (textBuilder == null) {
                        textBuilder = new StringBuilder();
                    } else {
                        // One builder is reused across updates and emptied each time.
                        textBuilder.delete(0, textBuilder.length());
                    }
                    String text = textBuilder.append(percent).append("%").toString();
                    progressText.setText(text);
                    progressBar.setProgress(percent);
                    // The overlay hides itself once the download reaches 100%.
                    if (percent == 100) {
                        overlay.setVisibility(View.GONE);
                    }

                    // The same text and percentage are passed on to the item.
                    item.setProgressText(text);
                    item.setProgress(percent);

                }
            }
        }
    }
}
