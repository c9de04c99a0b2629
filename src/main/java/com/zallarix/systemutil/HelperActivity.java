/*
 * Asks for install-unknown-apps permission: reads the APK path from the FilePath extra, opens that
 * settings page, then finishes and passes the path to Util.installApk.
 */
package com.zallarix.systemutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class HelperActivity extends Activity {
	public static String mApkPath = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// note that use getIntent at onCreate and onNewIntent
		Intent intent = getIntent();
		mApkPath = intent.getStringExtra("FilePath");
		
		Intent intentPaySet = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        this.startActivityForResult(intentPaySet, Define.REQUEST_CODE_INSTALL_APK);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			// Any result code continues, so installApk runs even after a denial and Util repeats
			// its permission check.
			case Define.REQUEST_CODE_INSTALL_APK:
				this.finish();
				Util.installApk(mApkPath);
				break;
		}
	}
}
