/*
 * Turns a service start into a broadcast. The start intent's extras are copied onto an explicit
 * intent to ApplicationSideReceiver, and its action comes from the BROADCAST_ACTION extra. The
 * service stops itself after each start and returns START_NOT_STICKY, so it is not restarted if
 * killed.
 */
package com.zallarix.pushservice.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.util.BroadcastUtil;

public class ResponseService extends Service{

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
			Intent broadIntent = new Intent();
			// If copying fails, the exception is printed and the broadcast is still sent.
			try {
				broadIntent.putExtras(intent.getExtras());
				broadIntent.setAction(intent.getStringExtra("BROADCAST_ACTION"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			broadIntent.setPackage(getPackageName());
			broadIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			broadIntent.setComponent(new ComponentName(getPackageName(), ApplicationSideReceiver.class.getName()));
			BroadcastUtil.sendBroadcast(this, broadIntent);
		stopSelf();
		return START_NOT_STICKY;
	}
}
