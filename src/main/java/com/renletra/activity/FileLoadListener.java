package com.renletra.activity;

import android.graphics.Bitmap;
import android.view.View;

import app.res.StringRes;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;

import uk.co.senab.photoview.PhotoView;

import java.io.File;

class FileLoadListener extends SimpleImageLoadingListener {
    final PhotoLoadFallback owner;

    FileLoadListener(PhotoLoadFallback photoLoadFallback) {
        this.owner = photoLoadFallback;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);

        File file = owner.activity.imageLoader.getDiskCache().get(imageUri);
        if (file == null) {
            DyLog2.error("QiSH", "onLoadCompleted image file is NULL");
            owner.errorView.setVisibility(View.VISIBLE);
            owner.errorView.setText(owner.activity.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
            return;
        }

        if (ImageFileUtils.isGifFile(file)) {
            owner.activity.loadGif((PhotoView) view, owner.gifView, owner.largeView, owner.errorView, imageUri, file.getAbsolutePath());
        } else {
            owner.activity.loadPicture((PhotoView) view, owner.gifView, owner.largeView, owner.errorView, imageUri, file.getAbsolutePath());
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);

        owner.errorView.setVisibility(View.VISIBLE);
        owner.errorView.setText(owner.activity.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
    }
}
