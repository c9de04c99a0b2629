package com.renletra.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.res.StringRes;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;

import uk.co.senab.photoview.PhotoView;

import java.io.File;

class PhotoLoadFallback extends SimpleImageLoadingListener {
    final WebView largeView;
    final WebView gifView;
    final TextView errorView;
    final String key;
    final PhotoPreviewActivity activity;

    PhotoLoadFallback(PhotoPreviewActivity activity, String key, TextView errorView, WebView gifView, WebView largeView) {
        this.activity = activity;
        this.key = key;
        this.errorView = errorView;
        this.gifView = gifView;
        this.largeView = largeView;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);

        File file = activity.imageLoader.getDiskCache().get(imageUri);
        if (file == null) {
            DyLog2.error("QiSH", "onLoadCompleted image file is NULL");
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(activity.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
            return;
        }

        if (ImageFileUtils.isGifFile(file)) {
            activity.loadGif((PhotoView) view, gifView, largeView, errorView, imageUri, file.getAbsolutePath());
        } else {
            activity.loadPicture((PhotoView) view, gifView, largeView, errorView, imageUri, file.getAbsolutePath());
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // retry from the internal media store
        Uri uri2 = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + key);
        activity.imageLoader.displayImage(uri2.toString(), (PhotoView) view, PhotoPreviewActivity.displayOptions, new FileLoadListener(this));
    }
}
