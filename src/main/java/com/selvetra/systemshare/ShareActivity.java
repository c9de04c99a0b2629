/*
 * Runs a system share sheet for a link or a PNG image on behalf of Unity, reports the outcome
 * through UnitySendMessage to OnNativeShare on NativeShareCallbackAndroid, then finishes.
 * ShareLink and SharePhoto put the share type, title and name into the intent, while the Base64
 * image text travels through a static field. onCreate dispatches on the type only on a fresh
 * start. The chooser's result arrives in onActivityResult, which sends an empty message for
 * success and "User Canceled" otherwise, judged by the mSuccess flag that only a restored instance
 * state sets.
 */
package com.selvetra.systemshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ShareActivity extends Activity {

	private static final String ShareTypeKey = "share_type_key";

	private static final String ShareTitleKey = "share_title_key";
	private static final String ShareLinkKey = "share_link_key";
	private static final String ShareImageNameKey = "share_image_name_key";

	private static final String ShareLinkType = "share_link_type";
	private static final String SharePhotoType = "Share_photo_type";

	/**
	 * Static so the image text need not go in the intent. Each SharePhoto call overwrites it, and
	 * onCreate reads whatever is there at that moment.
	 */
	private static String shareImageContent;

	private final int DEFAULT_REQUEST_CODE = 1;
	private final String BUNDLE_HAS_CREATE = "bundle_has_create";

	/**
	 * Stays false on a fresh start and becomes true only when onCreate receives a bundle, because
	 * onSaveInstanceState always writes true.
	 */
	private boolean mSuccess = false;

	public static void ShareLink(Activity activity, String title, String link) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra(ShareTypeKey, ShareLinkType);
		intent.putExtra(ShareTitleKey, title);
		intent.putExtra(ShareLinkKey, link);

		activity.startActivity(intent);
	}

	public static void SharePhoto(Activity activity, String title, String photoContent, String photoName) {
		Intent intent = new Intent(activity, ShareActivity.class);
		intent.putExtra(ShareTypeKey, SharePhotoType);
		intent.putExtra(ShareTitleKey, title);
		intent.putExtra(ShareImageNameKey, photoName);

		shareImageContent = photoContent;

		activity.startActivity(intent);
	}

	private void shareLinkInternal(String title, String link) {
		Log.i("ShareActivity", "shareLinkInternal title-" + title + " link-" + link);

		Intent itn = new Intent();
		itn.setAction(Intent.ACTION_SEND);
		itn.putExtra(Intent.EXTRA_TEXT, link);
		itn.putExtra(Intent.EXTRA_TITLE, title);
		itn.setType("text/plain");

		// Always show the choose dialog.
		Intent chooser = Intent.createChooser(itn, null);
		// The chooser's return lands in onActivityResult under request code 1.
		startActivityForResult(chooser, DEFAULT_REQUEST_CODE);
	}

	private void sharePhotoInternal(String title, String photoContent, String photoName) {
		Log.i("ShareActivity", "sharePhotoInternal");

		Intent itn = new Intent();
		itn.setAction(Intent.ACTION_SEND);

		Uri uriPath = null;

		// API 29 and later write the PNG through a MediaStore insert plus an output stream; older
		// levels fall back to insertImage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, photoName + ".png");
			contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Uri url = null;
			try {
				url = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

				if (url != null) {
					OutputStream fos = getContentResolver().openOutputStream(url);

					byte[] decodedString = Base64.decode(photoContent, Base64.DEFAULT);
					Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

					// If the bytes are not an image, bmp is null and this line throws. The catch
					// below then deletes the inserted row, reports "User Canceled" and finishes.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (url != null) {
					getContentResolver().delete(url, null, null);
				}
				UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare", "User Canceled");
				finish();
				return;
			}

			Log.i("DYShare", "saved png");
			uriPath = url;

			if (XiaomiChecker.isXiaomiDevice()) {
				// When the manufacturer check passes and the parsed version is 11 or more, the
				// activity is locked to portrait before the chooser opens.
				if (XiaomiChecker.miuiVersion() >= 11) {
					Log.i("DYShare", "Detect miui 11或以上，需要竖屏");
					ShareActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} else {
			byte[] decodedString = Base64.decode(photoContent, Base64.DEFAULT);
			Bitmap bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

			bmp.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());

			// insertImage may return null; the share then ends without opening the chooser.
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, photoName, "");
			if (url == null) {
				UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare", "User Canceled");
				finish();
				return;
			}
			uriPath = Uri.parse(url);

		}
		// Both branches meet here with a content Uri, which the chooser hands to the picked app as
		// the image/png stream.
		itn.putExtra(Intent.EXTRA_STREAM, uriPath);
		itn.setType("image/png");

		Intent chooser = Intent.createChooser(itn, title);

		startActivityForResult(chooser, DEFAULT_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("ShareActivity", "onActivityResult: " + mSuccess);

		if (requestCode == DEFAULT_REQUEST_CODE) {
			// The message depends on mSuccess alone, and the activity finishes whatever the
			// request code.
			if (mSuccess) {
				UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare", "");
			} else {
				UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare", "User Canceled");
			}
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("ShareActivity", "onCreate: " + this + ", savedInstanceState: " + savedInstanceState);
		super.onCreate(savedInstanceState);

		// A bundle means the activity was recreated, so only the flag is restored and no second
		// share is started.
		if (savedInstanceState != null) {
			mSuccess = savedInstanceState.getBoolean(BUNDLE_HAS_CREATE);
		} else {
			Intent intent = this.getIntent();
			if (intent != null && intent.hasExtra(ShareTypeKey)) {
				String shareType = intent.getStringExtra(ShareTypeKey);
				if (shareType != null && shareType.equals(ShareLinkType)) {
					shareLinkInternal(intent.getStringExtra(ShareTitleKey), intent.getStringExtra(ShareLinkKey));
				} else if (shareType != null && shareType.equals(SharePhotoType)) {
					sharePhotoInternal(intent.getStringExtra(ShareTitleKey),
							shareImageContent,
							intent.getStringExtra(ShareImageNameKey));
				} else {
					Log.e("ShareActivity", "Error, there is no share type.");
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(BUNDLE_HAS_CREATE, true);
		super.onSaveInstanceState(outState);
	}
}
