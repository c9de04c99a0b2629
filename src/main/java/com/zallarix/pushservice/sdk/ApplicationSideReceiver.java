/*
 * Routes SDK broadcasts by action to one of three delegate receivers: notification clicks,
 * incoming push messages and bind success. The delegates are created once per receiver instance
 * and are called directly, not registered, so they get this receiver's context and intent.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

public class ApplicationSideReceiver extends BroadcastReceiver {
	private PushClickReceiver clickReceiver = new PushClickReceiver();
	private PushNotificationReceiver notificationReceiver = new PushNotificationReceiver();
	private BoundInfoReceiver bindReceiver = new BoundInfoReceiver();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PushLog.debugTagged("ApplicationSideReceiver", "onReceive: " + intent.getAction());
			switch (intent.getAction()) {
				
			case "com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK":
				PushLog.info("component: " + intent.getComponent());
				clickReceiver.onReceive(context, intent);
				break;

			case "com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE":
				notificationReceiver.onReceive(context, intent);
				break;

			case "com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS":
				bindReceiver.onReceive(context, intent);
				break;
			default:
				break;
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
