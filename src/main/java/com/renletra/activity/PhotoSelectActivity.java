/*
 * Shows the photo list held by WebManager's PhotoSelector as a selectable grid, capped at a
 * maximum count, with a footer of preview and confirm buttons that display the current count.
 * onCreate reads the intent extras, then builds the views, the adapter and the click handlers in
 * that order. The adapter's refresh callback keeps the footer in step with each selection change.
 * Confirming commits the selection, then either hands the chosen paths to WebManager's bitmap
 * callback and closes the whole activity stack, or switches back to the web input screen,
 * depending on the "from" extra.
 */
package com.renletra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.storage.PhotoSelector;
import app.webres.image.WebManager;

import com.renletra.adapter.ImageGridAdapter;
import com.renletra.adapter.ImageGridAdapter.RefreshListener;
import com.renletra.widget.bar.PageHeadBar;

public class PhotoSelectActivity extends BaseActivity {

	private WebManager sessionManager;

	/**
	 * Taken from WebManager in onCreate. It supplies the photo list, title and selected count, and
	 * is given the adapter in initAdapter until onDestroy detaches it.
	 */
	private PhotoSelector selectionManager = null;

	private PageHeadBar headBar = null;
	private GridView photoGrid = null;

	private RelativeLayout footerLayout = null;
	private Button previewButton = null;
	private Button editButton = null;
	private Button sendButton = null;
	private ImageView originalPhotoBox = null;
	private TextView originalPhotoText = null;

	/**
	 * Set from the "from" extra. When true, the selection is cleared on open and confirm delivers
	 * paths through the callback instead of switching back.
	 */
	private boolean fromPreview;

	/**
	 * Read from the "max_num" extra, with 9 when the extra is absent. It is passed to the adapter
	 * as the selection limit.
	 */
	private int maxNum;

	private ImageGridAdapter photoAdapter = null; // 图片Grid适配器类实例

	private void initAdapter() {
		// initDefault runs before getPhotos is handed to the adapter, so the grid is built from
		// the prepared list.
		selectionManager.initDefault();
		photoAdapter = new ImageGridAdapter(PhotoSelectActivity.this,
				selectionManager.getPhotos());
		photoAdapter.setMaxSelectCount(maxNum);
		photoAdapter.setOnRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh() {
				updateBottomBar();
			}
		});
		selectionManager.syncSelected();
		photoGrid.setAdapter(photoAdapter);
		selectionManager.setAdapter(photoAdapter);
	}

	private void bindListeners() {

		headBar.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoSelectActivity.this.exitActivity();
			}
		});

		// The right header button leaves without committing anything and goes back to the web
		// input screen.
		headBar.setRightBtnOnClickListener(0, new OnClickListener() {

			@Override
			public void onClick(View v) {

				ActivitySwitcher
						.switchBackToWithInputWebActivity(PhotoSelectActivity.this);

			}
		});

		previewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the preview at index 0. fromPreview is forwarded so the preview knows how
				// this screen was opened.
				ActivitySwitcher.switchToPhotoPreviewActivity(
						PhotoSelectActivity.this, 0, 1, fromPreview);
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The commit happens before either branch, so both outcomes act on the confirmed
				// selection.
				selectionManager.commitSelection();
				if (fromPreview) {
					PhotoSelector photoSelector = WebManager
							.getInstanceWith(PhotoSelectActivity.this)
							.getPhotoSelector();
					WebManager.getSelectBitmapCallBack().callBack(
							photoSelector.getPaths());
					// The paths are read and passed on before the selection is cleared.
					photoSelector.clearSelection();
					WebManager.getInstanceWith(PhotoSelectActivity.this)
							.getActivityStack().finishAll();
				} else {
					ActivitySwitcher
							.switchBackToWithInputWebActivity(PhotoSelectActivity.this);
				}
			}
		});

	}

	private void initViews() {
		headBar = (PageHeadBar) findViewById(IdRes.page_head_bar);
		photoGrid = (GridView) findViewById(IdRes.photo_select_pull);
		RelativeLayout rootView = (RelativeLayout) findViewById(IdRes.layout_photo_select_root);
		footerLayout = (RelativeLayout) findViewById(IdRes.foot_variable_rl);
		previewButton = (Button) findViewById(IdRes.btn_preview);
		editButton = (Button) findViewById(IdRes.btn_edit);
		sendButton = (Button) findViewById(IdRes.btn_send);
		RelativeLayout originalPhotoLayout = (RelativeLayout) findViewById(IdRes.rl_original_photo);

		originalPhotoBox = (ImageView) findViewById(IdRes.select_photo_box_original_photo);

		originalPhotoText = (TextView) findViewById(IdRes.textView_original_photo);

		// The edit and original-photo controls are hidden, so the enabled state updateBottomBar
		// gives editButton has no visible effect here.
		editButton.setVisibility(View.GONE);
		originalPhotoBox.setVisibility(View.GONE);
		originalPhotoText.setVisibility(View.GONE);

		// Both calls read selectionManager, so onCreate must assign it before initViews runs.
		updateTitle();
		updateBottomBar();
	}

	private void updateTitle() {
		String title = selectionManager.getTitle();
		headBar.setTitle(title);
	}

	@Override
	protected boolean handleBackKey() {
		this.exitActivity();

		return super.handleBackKey();
	}

	/**
	 * Example: with 3 selected, the preview and confirm labels get "(3)" appended, both buttons
	 * are enabled, and confirm uses the light blue background. With 0 selected there is no suffix,
	 * both buttons are disabled, and the dimmed background is used. Edit is enabled only at
	 * exactly 1.
	 */
	public void updateBottomBar() {

		int selectCount = selectionManager.getSelectedCount();

		footerLayout.setVisibility(View.VISIBLE);

		previewButton.setEnabled(selectCount > 0);
		previewButton.setText(getResourceString(StringRes.web_sdk_preview)
				+ (selectCount > 0 ? "(" + selectCount + ")" : ""));
		sendButton.setBackgroundResource(selectCount > 0 ? DrawableRes.sdk_btn_light_blue
				: DrawableRes.sdk_btn_lightblue_enabled_false);
		String sendUpBtnText = getResourceString(StringRes.web_sdk_confirm)
				+ (selectCount > 0 ? "(" + selectCount + ")" : "");
		sendButton.setText(sendUpBtnText);
		editButton.setEnabled(selectCount == 1);
		sendButton.setEnabled(selectCount >= 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bitmap cameraBitmap = BitmapFactory
				.decodeResource(getResources(),
						DrawableRes.sdk_icon_list_image);

		sessionManager = WebManager.getInstanceWith(PhotoSelectActivity.this);
		selectionManager = sessionManager.getPhotoSelector();

		
		setContentView(LayoutRes.sdk_activity_photo_select);
		maxNum = getIntent().getIntExtra("max_num", 9);
		
		fromPreview = getIntent().getBooleanExtra("from",
				false);
		// Starts from an empty selection before initAdapter syncs the selected state into the
		// grid.
		if (fromPreview)
			WebManager.getInstanceWith(this).getPhotoSelector()
					.clearSelection();

		// The order matters. initViews needs the layout set above, initAdapter needs photoGrid
		// from initViews, and bindListeners needs the buttons.
		initViews();
		initAdapter();
		bindListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers the case where onCreate did not reach the assignment. It releases
		// the adapter handed over in initAdapter.
		if (selectionManager != null) {
			selectionManager.detachAdapter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid cells each time the screen returns to the front. The guard covers the
		// case where initAdapter did not run.
		if (photoAdapter != null) {
			photoAdapter.notifyDataSetChanged();
		}
	}

}
