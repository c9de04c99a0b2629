package com.common.lib.display;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.gif.cache.GifCache;
import app.util.UrlUtils;

/**
 * Shows a picture (a url or a local path) in an image view through the image loader, decoded for
 * the given width and height, with the given scale type.
 */
public class ImageDisplayer {

    public void display(View view, String uri, int loadingResId, ImageView.ScaleType scaleType, int width, int height,
                        long lastModified, ImageLoadingListener listener, int displayType) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(scaleType);
        GifCache.getInstance().imageLoader.displayImage(UrlUtils.toFileUri(uri, 0), new ImageViewAware(imageView), null,
                new ImageSize(width, height), listener, null);
    }
}
