/*
 * Shows the same selectable photo grid as PhotoSelectActivity, but reports its outcome to the
 * calling screen through setResult instead of switching screens. Preview opens
 * PhotoPreviewForResultActivity with request code 3. Any non-cancelled result from the preview is
 * passed straight back up while this screen closes, so a confirm made in the preview unwinds both
 * screens. With the "from" extra set, confirm instead sends the chosen paths to WebManager's
 * bitmap callback and finishes every activity on WebManager's stack. Back and the right header
 * button set RESULT_CANCELED before exiting.
 */
package com.renletra.activity;

import android.content.Intent;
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
import com.renletra.misc.DyLog2;
import com.renletra.widget.bar.PageHeadBar;

public class PhotoSelectForResultActivity extends BaseActivity {

	private static final String TAG = PhotoSelectForResultActivity.class
			.getSimpleName();

	private WebManager sessionManager;

	/**
	 * Taken from WebManager in onCreate. It supplies the photo list, title and count, and keeps
	 * the adapter until onDestroy detaches it.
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
	 * Set from the "from" extra. When true, the selection is cleared on open and confirm uses the
	 * bitmap callback instead of setResult.
	 */
	private boolean fromPreview;

	/**
	 * Read from the "max_num" extra, with 9 as the default. It is the adapter's selection limit.
	 */
	private int maxNum;

	private ImageGridAdapter photoAdapter = null; // 图片Grid适配器类实例

	private void initAdapter() {
		// The list is prepared before getPhotos is given to the adapter.
		selectionManager.initDefault();
		photoAdapter = new ImageGridAdapter(PhotoSelectForResultActivity.this,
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
				PhotoSelectForResultActivity.this.exitActivity();
			}
		});

		headBar.setRightBtnOnClickListener(0, new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancels explicitly, so the caller sees RESULT_CANCELED even though nothing was
				// committed.
				setResult(RESULT_CANCELED);
				PhotoSelectForResultActivity.this.exitActivity();

			}
		});

		previewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoSelectForResultActivity.this,
						PhotoPreviewForResultActivity.class);
				intent.putExtra("index", 0);
				// Request code 3 is the only one onActivityResult acts on, so both places must
				// change together.
				startActivityForResult(intent, 3);
			}
		});

		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The commit happens first, so both branches act on the confirmed selection.
				selectionManager.commitSelection();
				if (fromPreview) {
					PhotoSelector photoSelector = WebManager.getInstance()
							.getPhotoSelector();
					WebManager.getSelectBitmapCallBack().callBack(
							photoSelector.getPaths());
					photoSelector.clearSelection();
					WebManager.getInstance().getActivityStack().finishAll();
				} else {
					// RESULT_OK is set before exiting so the caller receives it once this screen
					// finishes.
					setResult(RESULT_OK);
					PhotoSelectForResultActivity.this.exitActivity();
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

		// Edit and original-photo controls are hidden, so editButton's enabled state has no
		// visible effect.
		editButton.setVisibility(View.GONE);
		originalPhotoBox.setVisibility(View.GONE);
		originalPhotoText.setVisibility(View.GONE);

		// Both calls read selectionManager, so it must be assigned before initViews.
		updateTitle();
		updateBottomBar();
	}

	private void updateTitle() {
		String title = selectionManager.getTitle();
		headBar.setTitle(title);
	}

	@Override
	protected boolean handleBackKey() {
		// The result is set before exiting. Returning false lets BaseActivity.onKeyDown also run
		// super.onKeyDown and onBackPressed.
		setResult(RESULT_CANCELED);
		this.exitActivity();

		return super.handleBackKey();
	}

	/**
	 * Example: with 2 selected, the preview and confirm labels end in "(2)", both buttons are
	 * enabled, and confirm is light blue. With 0 selected there is no suffix, both are disabled,
	 * and the dimmed background is used.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the preview was cancelled, this screen stays open. Any other code, such as RESULT_OK
		// (-1), is copied into this screen's result before it exits, passing the outcome up the
		// chain.
		if (requestCode == 3) {
			DyLog2.info(TAG, "onActivityResult: " + resultCode);
			if (resultCode == RESULT_CANCELED)
				return;
			setResult(resultCode);
			this.exitActivity();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bitmap cameraBitmap = BitmapFactory
				.decodeResource(getResources(),
						DrawableRes.sdk_icon_list_image);

		sessionManager = WebManager.getInstanceWith(this);
		selectionManager = sessionManager.getPhotoSelector();

		setContentView(LayoutRes.sdk_activity_photo_select);
		maxNum = getIntent().getIntExtra("max_num", 9);

		fromPreview = getIntent().getBooleanExtra("from", false);
		// Starts from an empty selection before the adapter syncs the selected state.
		if (fromPreview)
			WebManager.getInstance().getPhotoSelector().clearSelection();

		// setContentView must precede initViews, and initViews must precede initAdapter, which
		// uses photoGrid.
		initViews();
		initAdapter();
		bindListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the push made in BaseActivity.onCreate, so WebManager's stack no longer holds
		// this finished screen.
		WebManager.getInstanceWith(this).getActivityStack().remove(this);

		// The null check covers the case where onCreate did not reach the assignment. It releases
		// the adapter handed over in initAdapter.
		if (selectionManager != null) {
			selectionManager.detachAdapter();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid whenever the screen returns to the front, including after the preview
		// screen is closed with a cancel.
		if (photoAdapter != null) {
			photoAdapter.notifyDataSetChanged();
		}
	}

}
