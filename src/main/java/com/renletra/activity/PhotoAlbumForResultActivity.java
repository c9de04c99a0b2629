/*
 * Lists the device's photo albums and forwards a chosen album to a photo-picking screen, then
 * passes that screen's outcome back to its own caller. onCreate reads the "max_num" and "from"
 * extras, binds the views and asks for storage read permission. Only on grant are the albums
 * loaded and the listeners attached; on denial it shows a toast and leaves as cancelled. Tapping
 * an album sorts its photos, puts them and the album name into the selector from WebManager, and
 * starts the picker for a result.
 */
package com.renletra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.webres.image.WebManager;
import app.photo.Photo;
import app.photo.PhotoAlbum;
import app.storage.PhotoSelector;

import com.renletra.adapter.AlbumAdapter;
import com.renletra.misc.AlbumManager;
import com.renletra.misc.DyLog2;
import com.renletra.misc.PermissionController;
import com.renletra.widget.bar.PageHeadBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 图片选择（第一页）：相册列表
 *
 */
public class PhotoAlbumForResultActivity extends BaseActivity {

	private static final String TAG = PhotoAlbumForResultActivity.class.getSimpleName();

	private PageHeadBar pageHeadBar = null;
	private ListView albumList = null;
	private PhotoSelector photoSelectAdapter = null;
	private WebManager sdkComponent;
	private AlbumManager albumManager;//相册
	private AlbumAdapter adapter;
	private int maxNum;
	private boolean fromFlag;
	private PermissionController permissionHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BitmapFactory.decodeResource(getResources(), DrawableRes.sdk_icon_list_image);
		super.onCreate(savedInstanceState);
		sdkComponent = WebManager.getInstanceWith(this);
		photoSelectAdapter = sdkComponent.getPhotoSelector();
		setContentView(LayoutRes.sdk_activity_photo_album);
		// Defaults to 9 when the caller sends no "max_num"; it is only forwarded to the picker,
		// never checked here.
		this.maxNum = getIntent().getIntExtra("max_num", 9);
		this.fromFlag = getIntent().getBooleanExtra("from", false);
		findViews();

		//动态权限申请
		permissionHelper = new PermissionController();
		// setListeners uses the adapter that setUpAlbumList creates, so the two must run in this
		// order inside onGranted. Until the grant arrives the list stays empty and no click
		// handlers exist.
		permissionHelper.requestPermissions(
		PhotoAlbumForResultActivity.this,
		new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
		new PermissionController.PermissionCallback() {
			@Override
			public void onGranted() {
				setUpAlbumList();
				setListeners();
			}
			@Override
			public void onDenied() {
				Toast.makeText(PhotoAlbumForResultActivity.this, "没有存储权限", Toast.LENGTH_SHORT).show();
				handleBackKey();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebManager.getInstanceWith(this).getActivityStack().remove(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissionHelper != null) {
			// The controller gets the result first so it can run onGranted or onDenied for the
			// request it started.
			permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 加载相册列表
	 */
	private void setUpAlbumList() {
		albumManager = AlbumManager.getInstance();
		albumManager.init(getApplicationContext());
		// init must run before getAlbums so the manager has the application context to read albums
		// from.
		adapter = new AlbumAdapter(this, albumManager.getAlbums(true));
		albumList.setAdapter(adapter);
	}
	
	/**
	 * 
	 * 添加监听
	 */
	private void setListeners() {
		pageHeadBar.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				exitActivity();
				
			}
		});
		adapter.setOnFolderClickListener(new AlbumAdapter.OnAlbumClickListener() {

			@Override
			public void onFolderClick(int position) {
				//获取当前相册
				PhotoAlbum album = adapter.getFolder(position);
				//获取当前相册的照片
				LinkedList<Photo> photos = album.getPhotos();
				//排序
				Collections.sort(photos, new Comparator<Photo>() {
	                public int compare(Photo lhs, Photo rhs) {
	                	//倒序
	                	return -lhs.getSortKey().compareTo(rhs.getSortKey());
	                }
				});
				//设置数据去显示列表
				photoSelectAdapter.setPhotos(photos);
				//相册名称
				photoSelectAdapter.setTitle(album.getName());

				//打开新界面显示图片
				Intent intent = new Intent(PhotoAlbumForResultActivity.this, PhotoSelectForResultActivity.class);
				intent.putExtra("max_num", maxNum);
				intent.putExtra("from", fromFlag);
				// The request code comes from the caller's "code" extra, with 3 as the default.
				// onActivityResult acts only on 3 or 4, so any other code is ignored when the
				// picker returns.
				startActivityForResult(intent, getIntent().getIntExtra("code", 3));
			}
		});
	}
	
	private void findViews() {
		pageHeadBar = (PageHeadBar) findViewById(IdRes.page_head_bar);
		albumList = (ListView) findViewById(IdRes.album_list);
	}

	
	@Override
	protected boolean handleBackKey() {
		setResult(Activity.RESULT_CANCELED);
		exitActivity();		
		return super.handleBackKey();
	}
	/**
	 * 获取返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a cancelled result this screen stays open so another album can be chosen. Any other
		// result code is copied to this activity's result without the data intent, and the screen
		// exits.
		if (requestCode == 3 || requestCode==4) {
			DyLog2.info(TAG, "onActivityResult: " + resultCode);
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			setResult(resultCode);
			exitActivity();
		}
	}
	
}
