/*
 * loadImage wraps the caller's listener. Start, failure and cancel pass straight through, but
 * completion swaps the uri for one describing the image's file, so the caller gets both the
 * decoded bitmap and a file path with its full pixel size. loadPhotoImage skips that step and lets
 * the loader show the image in a PhotoView itself. Both turn the uri into a loader uri with
 * UrlUtils.toFileUri and share one options object.
 */
package com.zallarix.lib.showlargeimage.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

import app.gif.cache.GifCache;
import app.util.BitmapUtils;
import app.util.UrlUtils;
import uk.co.senab.photoview.PhotoView;

/**
 * Loads the large-image pager's pictures through the image loader, keeping each downloaded file
 * in its disk cache. loadImage answers with the image uri "<width>x<height>" + SIZE_PATH_SEPARATOR
 * + the local file, so the tiled view can read the file at its full size. flags: none yet.
 */
public class LargeImageLoader {
    public static final String SIZE_PATH_SEPARATOR = "#file#";

    /**
     * Shared by both loads: decoded bitmaps are kept in memory and downloads on disk.
     */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    public static void loadImage(final String uri, ImageSize size, int flags, final ImageLoadingListener listener,
                                 ImageLoadingProgressListener progressListener) {
        GifCache.getInstance().imageLoader.loadImage(UrlUtils.toFileUri(uri, 0), size, OPTIONS, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A local path already is the file. Otherwise the file is looked up in the cache
                // by imageUri, the converted uri the loader reports, not the caller's uri.
                File file = UrlUtils.isLocalPath(uri) ? new File(uri) : GifCache.getInstance().getFile(imageUri);
                BitmapFactory.Options bounds = BitmapUtils.readBounds(file == null ? null : file.getPath());
                // Bounds are read from the file, not the bitmap, which the loader may have decoded
                // at the smaller target size. For example, a 4000x3000 file at /sdcard/a.jpg gives
                // "4000x3000#file#/sdcard/a.jpg".
                listener.onLoadingComplete(bounds.outWidth + "x" + bounds.outHeight + SIZE_PATH_SEPARATOR + file, view, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }, progressListener);
    }

    public static void loadPhotoImage(String uri, PhotoView photoView, int flags, ImageLoadingListener listener,
                                      ImageLoadingProgressListener progressListener) {
        GifCache.getInstance().imageLoader.displayImage(UrlUtils.toFileUri(uri, 0), photoView, OPTIONS, listener, progressListener);
    }
}
