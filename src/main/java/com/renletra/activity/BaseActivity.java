/*
 * Common base for the screens. On creation it sets up a toast helper, hides the title bar, records
 * the screen size and pushes itself onto the activity stack kept by WebManager. Back and menu key
 * presses first go to overridable hooks, and every back exit ends with a slide-right-out
 * transition. Subclasses must call super.onCreate before setContentView.
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import app.res.AnimRes;
import app.webres.image.WebManager;

import com.renletra.misc.DyLog2;
import com.renletra.misc.ScreenUtil;
import com.renletra.widget.ToastHelper;

public class BaseActivity extends Activity {
	/**
	 * Created in onCreate, so showToast works only after onCreate has run.
	 */
	private ToastHelper toastHelper = null;

	public String getResourceString(int resId)
	{
		return this.getResources().getString(resId);
	}
	
	/**
	 * finish() closes the screen. The onBackPressed call that follows only sets the exit
	 * animation, because the override below does not call super.
	 */
	public void exitActivity() {
		finish();
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// An enter animation of 0 means the screen underneath appears without one.
		this.overridePendingTransition(0, AnimRes.sdk_base_slide_right_out);
	}

	public void closeSoftInput(View v) {
		v.clearFocus();
		InputMethodManager svc = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		svc.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void showSoftInput(View v) {
		v.requestFocus();
		InputMethodManager svc = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		svc.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public void showToast(String text) {
		toastHelper.show(text);
	}

	public BaseActivity() {
		initialize();
	}

	private void initialize() {

	}

	private boolean handleMenuKey() {
		return false;
	}

	/**
	 * Hook for subclasses. Returning true skips the default super.onKeyDown for back, but
	 * onKeyDown still calls onBackPressed either way.
	 */
	protected boolean handleBackKey() {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rValue = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (!handleBackKey()) {
					rValue = super.onKeyDown(keyCode, event);
				}
				// Runs whether or not the hook handled the key, so the exit transition is always
				// requested on a back key-down.
				onBackPressed();
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (!handleMenuKey()) {
				rValue = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			rValue = super.onKeyDown(keyCode, event);
			break;
		}
		return rValue;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DyLog2.debug("BaseActivity", "BaseActivity onCreate "
				+ this.getClass().getSimpleName());
		toastHelper = new ToastHelper(this);
		// Must come before setContentView, which Android rejects afterwards. Subclasses call
		// setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题

		ScreenUtil.initScreenSizeFrom(this);

		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every screen built on this class is registered here. PhotoSelectForResultActivity
		// removes itself again in onDestroy.
		WebManager.getInstanceWith(this).getActivityStack().push(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
