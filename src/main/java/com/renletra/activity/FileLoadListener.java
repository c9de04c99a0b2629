package com.renletra.activity;

import android.graphics.Bitmap;
import android.view.View;

import app.res.StringRes;

import b.f.a.b.j.b_2;
import b.f.a.b.o.c_2;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;
import com.renletra.widget.photoview.PhotoView;

import java.io.File;

class FileLoadListener extends c_2 {
    final PhotoLoadFallback owner;

    FileLoadListener(PhotoLoadFallback photoLoadFallback) {
        this.owner = photoLoadFallback;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        super.a(imageUri, view, loadedImage);

        File file = owner.activity.imageLoader.l().get(imageUri);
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
    public void c(String imageUri, View view, b_2 failReason) {
        super.c(imageUri, view, failReason);

        owner.errorView.setVisibility(View.VISIBLE);
        owner.errorView.setText(owner.activity.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
    }
}
