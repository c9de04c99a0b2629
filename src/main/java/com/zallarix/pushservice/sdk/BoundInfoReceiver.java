/*
 * Handles the bind-success broadcast. It reads the serialized bound info, may tag its device id,
 * may wrap it with the source package name, and passes it to PushEventDispatcher for the app's
 * handler.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.ExtendedBoundApplicationInfo;

class BoundInfoReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BoundApplicationInfo boundedInfo = (BoundApplicationInfo) intent.getSerializableExtra("BOUNDED_APPLICATION_INFO");
		String suffix = intent.getStringExtra("BOUNDED_APPLICATION_PACKAGE_NAME");
		SharedPreferences sharedPreferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
		boolean isMix = sharedPreferences.getBoolean("KEY_EVENT_HANDLER_MIX",false);
		// When the stored mix flag is true, "_0" is appended, so a deviceId of "abc" becomes
		// "abc_0"; otherwise the id is unchanged.
		boundedInfo.deviceId =boundedInfo.deviceId+ (isMix? "_0":"" );
		PushLog.debugTagged("SUFFIX", "getRegisteredDeviceInfo: set DY suffix _0 "+isMix+" id:"+boundedInfo.deviceId);

		// The suffix is applied before wrapping, so the extended info is built from the tagged id;
		// an empty or missing package name keeps the plain info.
		if (!TextUtils.isEmpty(suffix)) {
			boundedInfo = new ExtendedBoundApplicationInfo(boundedInfo);
			((ExtendedBoundApplicationInfo) boundedInfo).from = suffix;
		}
		PushEventDispatcher.dispatchBindSuccess(boundedInfo, context);
	}
}
