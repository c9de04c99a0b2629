/*
 * Handles a notification tap. It takes the push message out of the extras, gives the message and
 * the remaining extras to the app's handler, then broadcasts a clicked event.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.zallarix.pushservice.sdk.util.BroadcastUtil;

class PushClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		PushMessage pushMessage = (PushMessage) extras.getSerializable("APP_PUSH_MESSAGE");
		
		// Removing the message first means the extras the default handler copies onto launched
		// activities carry only the message's own fields.
		extras.remove("APP_PUSH_MESSAGE");
		PushEventDispatcher.dispatchClickMessage(extras, pushMessage, context);
		
		Intent serviceBroadIntent = new Intent();
		serviceBroadIntent.setAction("com.zallarix.pushservice.sdk.event.PUSH_MESSAGE_CLICKED");
		serviceBroadIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		BroadcastUtil.sendBroadcast(context, serviceBroadIntent);
	}
}
