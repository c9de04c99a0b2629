/*
 * Lists photo albums once the storage read permission is granted, and opens the photo picker for
 * the album the user taps. onCreate reads max_num (default 9) and from (default false) from the
 * intent and finds the views. initAlbums and bindListeners run only in the grant callback, in that
 * order, since the listeners need albumAdapter. A tap sorts the album's photos, stores them and
 * the album name in the shared PhotoSelector, then switches activity; denial shows a toast and
 * leaves through handleBackKey.
 */
package com.renletra.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.webres.image.WebManager;
import app.storage.PhotoSelector;
import app.photo.Photo;
import app.photo.PhotoAlbum;

import com.renletra.adapter.AlbumAdapter;
import com.renletra.misc.AlbumManager;
import com.renletra.misc.PermissionController;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class PhotoAlbumActivity extends BaseActivity
{
     private WebManager sdkInstance;
     
     /**
      * Obtained from WebManager in onCreate; receives the chosen album's photos and title before
      * the next screen opens.
      */
     private PhotoSelector photoSelector = null;
     
     private AlbumManager albumManager;
     
     private PageHeadBar headBar = null;
     
     private ListView albumList = null;
     
     /**
      * Maximum selectable count from the max_num extra, passed on unchanged to the photo select
      * screen.
      */
     private int maxNum;
     
     private AlbumAdapter albumAdapter;
     
     /**
      * Taken from the from extra and forwarded unchanged with maxNum.
      */
     private boolean fromSelect;
     
     private PermissionController permissionHelper;
     
     private void initAlbums()
     {
          albumManager = AlbumManager.getInstance();
          albumManager.init(getApplicationContext());
          albumAdapter = new AlbumAdapter(this, albumManager.getAlbums(true));
          this.albumList.setAdapter(albumAdapter);
     }
     
     private void bindListeners()
     {
          this.headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view)
               {
                    exitActivity();
               }
          });
          
          albumAdapter.setOnFolderClickListener(new AlbumAdapter.OnAlbumClickListener() {
               @Override
               public void onFolderClick(int position)
               {
                    PhotoAlbum album = albumAdapter.getFolder(position);
                    LinkedList<Photo> photos = album.getPhotos();
                    // Sorts by descending sort key, since the negated compareTo puts a larger key
                    // first: keys 2 and 1 give the order 2, 1. Collections.sort is stable, so
                    // equal keys keep their order.
                    Collections.sort(photos, new Comparator<Photo>() {
                         @Override
                         public int compare(Photo o1, Photo o2)
                         {
                              return -o1.getSortKey().compareTo(o2.getSortKey());
                         }
                    });
                    // Photos and title are both set on the shared selector before the switch
                    // happens.
                    photoSelector.setPhotos(photos);
                    photoSelector.setTitle(album.getName());
                    ActivitySwitcher.switchToPhotoSelectActivity(PhotoAlbumActivity.this, maxNum, fromSelect);
               }
          });
     }
     
     private void findViews()
     {
          headBar = (PageHeadBar)findViewById(IdRes.page_head_bar);
          albumList = (ListView)findViewById(IdRes.album_list);
     }
     
     @Override
     protected boolean handleBackKey()
     {
          // Both exitActivity and the base handling run, in that order.
          exitActivity();
          return super.handleBackKey();
     }
     
     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          Resources res = getResources();
          BitmapFactory.decodeResource(res, DrawableRes.sdk_icon_list_image);
          super.onCreate(savedInstanceState);
          sdkInstance = WebManager.getInstanceWith(this);
          photoSelector = sdkInstance.getPhotoSelector();
          setContentView(LayoutRes.sdk_activity_photo_album);
          Intent intent = getIntent();
          maxNum = intent.getIntExtra("max_num", 9);
          fromSelect = intent.getBooleanExtra("from", false);
          findViews();
          permissionHelper = new PermissionController();
          // Until onGranted runs, albumAdapter is null and neither the list nor the listeners are
          // set up.
          permissionHelper.requestPermissions(this, new String[] {
               Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionController.PermissionCallback() {
               @Override
               public void onGranted()
               {
                    initAlbums();
                    bindListeners();
               }
               
               @Override
               public void onDenied()
               {
                    Toast.makeText(PhotoAlbumActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
                    // Leaves through the same path as the back key.
                    handleBackKey();
               }
          });
     }
     
     @Override
     protected void onDestroy()
     {
          super.onDestroy();
          // Removes this activity from the WebManager's activity stack after the base teardown.
          WebManager.getInstanceWith(this).getActivityStack().remove(this);
     }
     
     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
     {
          // permissionHelper is created in onCreate; results go to it when present, then to the
          // base class.
          if (permissionHelper != null) {
               permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
          }
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
     }
}
