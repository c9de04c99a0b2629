/*
 * Feeds a ViewPager with one photo page per entry of an ordered Photo map. instantiateItem
 * inflates a page and calls loadPage, which resets the page's views and asks imageLoader for the
 * image with a listener. That listener finds the File and calls showGif or showPicture, either of
 * which may fall back to showLargeImage, a zoomable WebView page. On Android Q and above, except
 * in display mode 3, images are requested by content URI with FallbackImageListener as listener;
 * otherwise they are requested by the Photo key. currentPhotoView is shared between loadPage and
 * setPrimaryItem, which reloads a page when that view has no drawable.
 */
package com.renletra.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.photo.Photo;
import websdk.core.task.BitmapTask;
import b.f.a.b.c_2;
import b.f.a.b.d_2;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ImageFileUtils;
import com.renletra.misc.OrderedMap;
import com.renletra.misc.ScreenUtil;
import com.renletra.widget.PhotoPreviewMenu;
import com.renletra.widget.photoview.PhotoView;
import com.renletra.widget.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.HashSet;

public class ImagePagerAdapter extends PagerAdapter
{
     /**
      * Rebound by every loadPage call to that page's PhotoView, so it holds the page bound most
      * recently; setPrimaryItem tests it for a drawable.
      */
     PhotoView currentPhotoView;
     
     /**
      * Page layouts currently attached to the pager: added in instantiateItem and removed in
      * destroyItem before their bitmaps are released.
      */
     private HashSet<ViewGroup> pageViews;
     
     /**
      * Source of colors, dimensions and strings here, and of the error text in both listener
      * classes, which read it directly.
      */
     Application application;
     
     /**
      * Package-visible so FallbackImageListener and ImageLoadListener can repeat requests and look
      * up files through it.
      */
     d_2 imageLoader;
     
     /**
      * Value 3 turns on the long-press PhotoPreviewMenu and makes loadPage use the Photo key even
      * on Android Q and above.
      */
     private int displayMode;
     
     /**
      * Set as the tag of each layout that becomes the primary item.
      */
     private String tag;
     
     /**
      * Static, so every page and the fallback retry share the same options object.
      */
     static c_2 displayOptions;
     
     /**
      * May be null: the tap handlers and showGif check it before use; in mode 3 it is also cast to
      * PhotoPreviewActivity on long press.
      */
     private Activity activity;
     
     /**
      * Pages map to entries by index through getByIndex; a null map gives zero pages.
      */
     private OrderedMap<String, Photo> imageItems;
     
     private LayoutInflater inflater;
     
     /**
      * Attached only to the large-image WebView, not to the GIF view or the PhotoView.
      */
     private View.OnTouchListener touchListener;
     
     /**
      * The handler reads displayMode when the press happens, not when it is bound, so pages bound
      * earlier follow later mode changes; path is what gets passed to the menu.
      */
     private void bindLongClickSave(View view, final String name, final String path)
     {
          View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
               @Override
               public boolean onLongClick(View v)
               {
                    if (displayMode == 3) {
                         PhotoPreviewMenu.create((PhotoPreviewActivity)activity, activity.getWindow().getDecorView(), path);
                    }
                    // Returning true in every mode consumes the long press, so a click listener on
                    // the same view does not also fire for it.
                    return true;
               }
          };
          view.setOnLongClickListener(longClickListener);
     }
     
     /**
      * Prepares one inflated page for position and requests its image; position is zero-based and
      * the log shows it one-based, so position 0 logs page 1. Called from instantiateItem and
      * again from setPrimaryItem.
      */
     private void loadPage(final int position, View item, boolean needTag)
     {
          DyLog2.info("QiSH", "Handle page " + (position + 1) + " " + needTag);
          currentPhotoView = (PhotoView)item.findViewById(IdRes.image);
          
          // A single tap on the photo closes the activity, if one is set.
          currentPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
               @Override
               public void onPhotoTap(View view, float x, float y)
               {
                    if (activity != null) {
                         activity.finish();
                    }
               }
          });
          
          final WebView gifView = (WebView)item.findViewById(IdRes.gif);
          gifView.setBackgroundColor(application.getResources().getColor(ColorRes.sdk_transparent));
          // Both WebViews start hidden on every bind, so only the one later chosen by showGif or
          // showLargeImage is shown.
          gifView.setVisibility(View.INVISIBLE);
          final WebView largeView = (WebView)item.findViewById(IdRes.large);
          largeView.setBackgroundColor(application.getResources().getColor(ColorRes.sdk_transparent));
          largeView.setVisibility(View.INVISIBLE);
          largeView.setOverScrollMode(View.OVER_SCROLL_NEVER);
          
          final TextView waitView = (TextView)item.findViewById(IdRes.wait);
          
          // Handed to the listeners as the error target, and later to showGif in its waitView
          // slot.
          final TextView errorView = (TextView)item.findViewById(IdRes.error);
          
          Photo image = imageItems.getByIndex(position);
          // Without an entry, the page keeps its views and tap listener but no image is requested.
          if (image == null) {
               return;
          }
          
          // VERSION_CODES.Q is API level 29.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && displayMode != 3) {
               final String imageName = image.getDisplayName();
               Uri imagePathUri = image.getUri();
               // With no stored Uri, the display name is appended to the external images content
               // URI; a failure there makes FallbackImageListener retry the same name under the
               // internal content URI.
               if (imagePathUri == null) {
                    imagePathUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageName);
               }
               imageLoader.g(imagePathUri.toString(), "", currentPhotoView, displayOptions, new FallbackImageListener(this, imageName, errorView, gifView, largeView));
          } else {
               // Here the Photo key is used as the image address, and a failure only shows the
               // error text, with no retry.
               final String imagePath = image.getKey();
               imageLoader.g(imagePath, "", currentPhotoView, displayOptions, new b.f.a.b.o.c_2() {
                    @Override
                    public void a(String imageUri, View view, Bitmap loadedImage)
                    {
                         super.a(imageUri, view, loadedImage);
                         File picFile = imageLoader.l().get(imageUri);
                         // Same handling as the two listener classes: no file means the
                         // download/SD error text is shown and the page is otherwise left as it
                         // is.
                         if (picFile == null) {
                              DyLog2.error("QiSH", "onLoadCompleted image file is NULL");
                              errorView.setVisibility(View.VISIBLE);
                              errorView.setText(application.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                              return;
                         }
                         if (ImageFileUtils.isGifFile(picFile)) {
                              showGif((PhotoView)view, gifView, largeView, errorView, imageUri, picFile.getAbsolutePath());
                         } else {
                              showPicture((PhotoView)view, gifView, largeView, errorView, imageUri, picFile.getAbsolutePath());
                         }
                    }
                    
                    @Override
                    public void c(String imageUri, View view, b.f.a.b.j.b_2 failReason)
                    {
                         super.c(imageUri, view, failReason);
                         errorView.setVisibility(View.VISIBLE);
                         errorView.setText(application.getString(StringRes.web_sdk_picture_cant_download_or_sd_cant_read));
                    }
               });
          }
     }
     
     /**
      * Chooses between an inline GIF page and the large-image WebView by comparing the GIF's pixel
      * size with the space left on screen. Callers pass their errorView as waitView, so it is
      * hidden first, even when the method then returns early.
      */
     final void showGif(ImageView view, final WebView gifView, final WebView largeView, TextView waitView, final String imageName, final String imagePath)
     {
          DyLog2.debug("QiSH", "readGif " + imageName + " ---- " + imagePath);
          waitView.setVisibility(View.INVISIBLE);
          BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
          // Reads only the dimensions into outWidth and outHeight; no pixel memory is allocated
          // for the bitmap.
          bitmapOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(imagePath, bitmapOptions);
          int picWidth = bitmapOptions.outWidth;
          int picHeight = bitmapOptions.outHeight;
          int availableWidth = ScreenUtil.getScreenWidth();
          // Width available to the GIF WebView is the screen width minus its left and right margin
          // dimensions.
          availableWidth = availableWidth - application.getResources().getDimensionPixelOffset(DimenRes.sdk_normal_gif_webview_margin_left) - application.getResources().getDimensionPixelOffset(DimenRes.sdk_normal_gif_webview_margin_right);
          // The visible frame height needs the activity, so without one the method ends with
          // neither WebView shown.
          if (activity == null) {
               return;
          }
          int availableHeight = ImageFileUtils.getVisibleFrameHeight(activity);
          // Height the GIF would take if scaled to the available width. Example: 1040 px available
          // and a 400 by 300 GIF give 1040*300/400 = 780; with an 1800 px frame all three tests
          // pass and the WebView path is taken, while a 500 by 2000 GIF gives 4160 and goes to
          // showLargeImage.
          int maxPossibleResizeHeight = availableWidth * picHeight / picWidth;
          DyLog2.debug("QiSH", "availableWidth=" + availableWidth + " availableHeight=" + availableHeight + " maxPossibleResizeHeight=" + maxPossibleResizeHeight
               + " picWidth=" + picWidth + " picHeight=" + picHeight);
          // small GIFs are played in a WebView, everything else goes to the large image view
          if (picWidth < availableWidth && picHeight < availableHeight && maxPossibleResizeHeight < availableHeight) {
               gifView.setVisibility(View.VISIBLE);
               view.setVisibility(View.GONE);
               // The long press is bound on the WebView's parent, not on the WebView itself.
               bindLongClickSave((View)gifView.getParent(), imageName, imagePath);
               // JavaScript must be on because the page's script sets the image source and sizes
               // the overlay bar; zoom is turned off for this small view.
               gifView.getSettings().setJavaScriptEnabled(true);
               gifView.getSettings().setUseWideViewPort(true);
               gifView.getSettings().setLoadWithOverviewMode(true);
               gifView.getSettings().setBuiltInZoomControls(false);
               gifView.getSettings().setDisplayZoomControls(false);
               gifView.getSettings().setSupportZoom(false);
               gifView.setVerticalScrollBarEnabled(false);
               gifView.setHorizontalScrollBarEnabled(false);
               String filePath = "file://" + new File(imagePath).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
               // The script preloads the file in an Image object, then points the img named gagImg
               // at it and calls onResize; the img fills the cell height and is centered. In this
               // GIF page the hiddenBar width is fixed at Math.ceil(30*1) = 30 px with no top
               // shift, and a body click calls Android.toggleOverlayDisplay().
               String strHtml =
                    "<html>\n<head>\n" +
                         "     <style>\n" +
                         "          html,body{background:transparent;margin:0;padding:0;}" +
                         "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                         "     </style>\n" +
                         "     <script type=\"text/javascript\">\n" +
                         "     var imgUrl = \"" + filePath + "\";" +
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
                         "          hiddenHeight = Math.ceil(30 * " + 1 + ");\n" +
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
               gifView.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "utf-8", null);
               gifView.setTag(new Object());
          } else {
               showLargeImage(view, largeView, imageName, imagePath);
          }
     }
     
     /**
      * Shows an image in the zoomable WebView in place of the PhotoView; used for GIFs that do not
      * fit and for pictures that isTooLargeForTexture rejects.
      */
     private void showLargeImage(ImageView view, final WebView largeView, final String imageName, final String imagePath)
     {
          DyLog2.debug("QiSH", "readLarge " + imageName + " ---- " + imagePath);
          largeView.setVisibility(View.VISIBLE);
          view.setVisibility(View.GONE);
          // Unlike the GIF case, the long press is bound on the WebView itself.
          bindLongClickSave(largeView, imageName, imagePath);
          largeView.setOnTouchListener(touchListener);
          largeView.getSettings().setJavaScriptEnabled(true);
          largeView.getSettings().setUseWideViewPort(true);
          largeView.getSettings().setLoadWithOverviewMode(true);
          // Pinch zoom stays on while the on-screen zoom buttons stay hidden.
          largeView.getSettings().setBuiltInZoomControls(true);
          largeView.getSettings().setDisplayZoomControls(false);
          largeView.setVerticalScrollBarEnabled(false);
          largeView.setHorizontalScrollBarEnabled(false);
          String filePath = "file://" + new File(imagePath).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
          // Same page as the GIF one except for onResize: the bar width scales with the ratio
          // between the real and displayed image height, always taken as at least 1. Example: a
          // 3000 px image shown 1500 px high gives scale 2, a 60 px bar and a -60 px top margin; a
          // 750 px image shown 1500 px high also gives scale 2.
          String strHtml =
               "<html>\n<head>\n" +
                    "     <style>\n" +
                    "          html,body{background:transparent;margin:0;padding:0;}" +
                    "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                    "     </style>\n" +
                    "     <script type=\"text/javascript\">\n" +
                    "     var imgUrl = \"" + filePath + "\";" +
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
          largeView.loadDataWithBaseURL("file:///android_asset/", strHtml, "text/html", "utf-8", null);
          largeView.setVisibility(View.VISIBLE);
          largeView.setTag(new Object());
     }
     
     /**
      * Decodes a regular picture into the PhotoView in doInBackground of a BitmapTask run on
      * BitmapTask.POOL, or hands images that isTooLargeForTexture flags to showLargeImage.
      */
     final void showPicture(ImageView view, final WebView gifView, final WebView largeView, TextView errorView, final String imageName, final String imagePath)
     {
          DyLog2.debug("QiSH", "readPicture " + imageName + " ---- " + imagePath);
          // When this reports true, no bitmap is decoded at all.
          if (ImageFileUtils.isTooLargeForTexture(imagePath)) {
               this.showLargeImage(view, largeView, imageName, imagePath);
               return;
          }
          // Final copies so the anonymous task can read the view and the error text in
          // onPostExecute.
          final ImageView imageView = view;
          final TextView readFailText = errorView;
          new BitmapTask<Void, Bitmap, Bitmap>() {
               @Override
               protected Bitmap doInBackground(Void... params)
               {
                    Bitmap drawable = null;
                    try {
                         // The same 2000 and 3000 arguments are used on both attempts.
                         drawable = ImageFileUtils.decodeSampledBitmap(imagePath, 2000, 3000);
                    } catch (OutOfMemoryError firstError) {
                         // free the loader's memory cache and try once more
                         imageLoader.d();
                         // Only one retry is made, after imageLoader.d(); a second
                         // OutOfMemoryError is swallowed.
                         try {
                              drawable = ImageFileUtils.decodeSampledBitmap(imagePath, 2000, 3000);
                         } catch (OutOfMemoryError retryError) {
                              // give up, the bitmap stays null
                         }
                    }
                    // Null when both attempts ran out of memory, or when decodeSampledBitmap
                    // itself returned null.
                    return drawable;
               }
               
               @Override
               protected void onPostExecute(Bitmap bitmap)
               {
                    super.onPostExecute(bitmap);
                    // On success the PhotoView is shown and gets the long-press handler, and the
                    // error text is hidden.
                    if (bitmap != null) {
                         imageView.setVisibility(View.VISIBLE);
                         imageView.setImageBitmap(bitmap);
                         bindLongClickSave(imageView, imageName, imagePath);
                         readFailText.setVisibility(View.INVISIBLE);
                         DyLog2.info("QiSH", "read picture " + imagePath + " onPostExecute set bitmap");
                    } else {
                         DyLog2.error("QiSH", "read picture onPostExecute bitmap is NULL");
                         // Uses the read-failed resource, a different message from the download/SD
                         // error shown by the load listeners.
                         readFailText.setText(StringRes.web_sdk_picture_read_failed);
                         imageView.setVisibility(View.INVISIBLE);
                         readFailText.setVisibility(View.VISIBLE);
                    }
               }
          }.executeOnExecutor(BitmapTask.POOL, new Void[0]);
     }
     
     /**
      * Only ViewGroup pages are handled: the view is detached, dropped from pageViews, then its
      * bitmaps are released; any other object is ignored.
      */
     @Override
     public void destroyItem(ViewGroup container, int position, Object object)
     {
          if (object instanceof ViewGroup) {
               container.removeView((View)object);
               pageViews.remove(object);
               ImageFileUtils.releaseViewBitmaps((ViewGroup)object, true);
          }
     }
     
     @Override
     public int getCount()
     {
          // A null map counts as empty, so the pager shows no pages.
          return null == imageItems ? 0 : imageItems.size();
     }
     
     /**
      * The page is bound before it is attached, added at index 0, and returned itself as the key
      * object, matching isViewFromObject.
      */
     @Override
     public Object instantiateItem(ViewGroup container, int position)
     {
          View imageLayout = inflater.inflate(LayoutRes.sdk_galleryactivity_item, container, false);
          // needTag is true on this first bind; setPrimaryItem passes false.
          loadPage(position, imageLayout, true);
          ((ViewPager)container).addView(imageLayout, 0);
          // The inflated root must be a ViewGroup for this cast.
          pageViews.add((ViewGroup)imageLayout);
          return imageLayout;
     }
     
     @Override
     public boolean isViewFromObject(View view, Object object)
     {
          // Pages are their own keys, so the view and the object must be the same layout.
          return view.equals(object);
     }
     
     /**
      * Marks the primary page with tag, makes a click on it close the activity, and reloads it
      * only when currentPhotoView has no drawable.
      */
     @Override
     public void setPrimaryItem(ViewGroup container, int position, Object object)
     {
          super.setPrimaryItem(container, position, object);
          View imageLayout = (View)object;
          // A null object leaves the page state unchanged.
          if (imageLayout == null) {
               return;
          }
          
          imageLayout.setTag(tag);
          imageLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v)
               {
                    if (activity != null) {
                         activity.finish();
                    }
               }
          });
          // currentPhotoView is whichever PhotoView loadPage bound last; a drawable there skips
          // the reload, and otherwise loadPage rebinds it to this page.
          if (currentPhotoView.getDrawable() != null) {
               return;
          }
          loadPage(position, imageLayout, false);
     }
}
