/*
 * Handles the outcome of one pager page's image request made by ImagePagerAdapter.loadPage on
 * Android Q and above. When a is called, it looks up the File for the URI through the adapter's
 * loader and shows the download/SD error text if none is found. Otherwise it passes the absolute
 * path to showGif or showPicture. When c is called, it asks the loader again with a URI built from
 * imageName under the internal MediaStore images URI, handing over a new ImageLoadListener that
 * reads this object's fields.
 */
package com.renletra.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.res.StringRes;
import b.f.a.b.j.b_2;
import b.f.a.b.o.c_2;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;
import com.renletra.widget.photoview.PhotoView;

import java.io.File;

class FallbackImageListener extends c_2
{
     final ImagePagerAdapter adapter;
     
     /**
      * Appended as a path segment for the retry; because it is joined to an empty string, a null
      * name becomes the segment "null".
      */
     final String imageName;
     
     /**
      * Also passed as showGif's fourth parameter, which hides it, so a shown GIF clears any
      * earlier error text.
      */
     final TextView errorView;
     
     final WebView gifView;
     
     final WebView largeView;
     
     FallbackImageListener(ImagePagerAdapter adapter, String imageName, TextView errorView, WebView gifView, WebView largeView)
     {
          this.adapter = adapter;
          this.imageName = imageName;
          this.errorView = errorView;
          this.gifView = gifView;
          this.largeView = largeView;
     }
     
     @Override
     public void a(String imageUri, View view, Bitmap loadedImage)
     {
          super.a(imageUri, view, loadedImage);
          File picFile = adapter.imageLoader.l().get(imageUri);
          if (picFile == null) {
               DyLog2.error("QiSH", "onLoadCompleted image file is NULL");
               errorView.setVisibility(View.VISIBLE);
               errorView.setText(adapter.application.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
               return;
          }
          if (ImageFileUtils.isGifFile(picFile)) {
               adapter.showGif((PhotoView)view, gifView, largeView, errorView, imageUri, picFile.getAbsolutePath());
          } else {
               adapter.showPicture((PhotoView)view, gifView, largeView, errorView, imageUri, picFile.getAbsolutePath());
          }
     }
     
     @Override
     public void c(String imageUri, View view, b_2 failReason)
     {
          // retry with the internal media store when the external URI fails
          Uri internalUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + imageName);
          // The retry targets the photo view of the failed load, and its result goes to
          // ImageLoadListener, which gives up on a second failure.
          adapter.imageLoader.g(internalUri.toString(), "", (PhotoView)view, ImagePagerAdapter.displayOptions, new ImageLoadListener(this));
     }
}
