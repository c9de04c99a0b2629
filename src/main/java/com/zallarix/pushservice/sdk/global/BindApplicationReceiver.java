/*
 * Handles bind-application broadcasts by queuing a bound notification on the registry for the
 * package named in the intent extra.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.log.PushLog;

public class BindApplicationReceiver extends BroadcastReceiver {

	ZallarixPushService service;

	public BindApplicationReceiver(ZallarixPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String address = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
		// A missing or empty package name is ignored.
		if (TextUtils.isEmpty(address))
			return;

		//不匹配时才报错
		if (PushConfig.useTestServer && !address.equals(service.getPackageName())) {
			PushLog.warn("bind app fail since current service is in debug mode, cur: "+service.getPackageName() +", target: " + address);
			return;
		}

		// In test-server mode only the service's own package reaches this point; otherwise any
		// non-empty package is queued.
		service.pushManager.queueBoundNotification(address);
	}
}
