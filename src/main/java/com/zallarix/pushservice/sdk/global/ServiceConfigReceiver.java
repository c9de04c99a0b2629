/*
 * Stops the service when a config broadcast changes the test-server mode.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

public class ServiceConfigReceiver extends BroadcastReceiver {
	private ZallarixPushService service;

	public ServiceConfigReceiver(ZallarixPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaulting to the current value means a missing extra never counts as a change.
		boolean newUseTestServer = intent.getBooleanExtra("SERVICE_CONFIG_DEBUG_MODE", PushConfig.useTestServer);
		PushLog.info("SerConfig onReceive, debugMode "+PushConfig.useTestServer+" -> "+newUseTestServer);
		if (newUseTestServer != PushConfig.useTestServer) {
			// The receiving context's package becomes the target that onDestroy schedules the
			// restart broadcast for.
			service.shutdown(context.getPackageName());
		}
	}
}
