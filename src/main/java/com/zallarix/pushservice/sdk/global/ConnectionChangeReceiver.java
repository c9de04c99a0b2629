/*
 * Turns connectivity, retry-alarm and screen-on broadcasts into a reconnect attempt on the
 * service's connection manager.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private ZallarixPushService service;

	public ConnectionChangeReceiver(ZallarixPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Connectivity change and screen on reset the retry delay first, while the alarm-driven
		// retry keeps the current delay. Any other action matches no case but still reconnects.
		switch (intent.getAction()) {
		case "android.net.conn.CONNECTIVITY_CHANGE":
			PushConfig.resetRetryDelay();
			PushLog.info("Network retry by internet connectivity change.");
			break;
		case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
			PushLog.info("Network retry by AlarmManager.");
			break;
		case Intent.ACTION_SCREEN_ON:
			PushConfig.resetRetryDelay();
			PushLog.info("Network retry by screen on.");
			break;
		}

		service.connectionManager.reconnect();
	}
}
