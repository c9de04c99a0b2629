/*
 * Handles the second request started by FallbackImageListener.c, reading that listener's adapter
 * and views through the fallback field. Its a repeats the first listener's steps: find the File
 * for the URI, show the error text when it is null, and otherwise pass the path to showGif or
 * showPicture. Its c calls super.c and then shows the same error text without asking the loader
 * again.
 */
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

class ImageLoadListener extends c_2
{
     final FallbackImageListener fallback;
     
     ImageLoadListener(FallbackImageListener fallback)
     {
          this.fallback = fallback;
     }
     
     @Override
     public void a(String imageUri, View view, Bitmap loadedImage)
     {
          super.a(imageUri, view, loadedImage);
          // Same lookup as the first attempt, but the URI here is the internal-storage one built
          // from the display name.
          File picFile = fallback.adapter.imageLoader.l().get(imageUri);
          if (picFile == null) {
               DyLog2.error("QiSH", "onLoadCompleted image file is NULL");
               fallback.errorView.setVisibility(View.VISIBLE);
               fallback.errorView.setText(fallback.adapter.application.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
               return;
          }
          if (ImageFileUtils.isGifFile(picFile)) {
               fallback.adapter.showGif((PhotoView)view, fallback.gifView, fallback.largeView, fallback.errorView, imageUri, picFile.getAbsolutePath());
          } else {
               fallback.adapter.showPicture((PhotoView)view, fallback.gifView, fallback.largeView, fallback.errorView, imageUri, picFile.getAbsolutePath());
          }
     }
     
     @Override
     public void c(String imageUri, View view, b_2 failReason)
     {
          super.c(imageUri, view, failReason);
          fallback.errorView.setVisibility(View.VISIBLE);
          fallback.errorView.setText(fallback.adapter.application.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
     }
}
