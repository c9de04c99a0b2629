/*
 * Relays its start intent as a broadcast inside this package. It copies the extras, takes the
 * action from the BROADCAST_ACTION extra and includes stopped packages. It stops itself after
 * every start, and START_NOT_STICKY keeps the system from recreating it after a kill.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.util.BroadcastUtil;

public class RequestService extends Service{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			Intent toBroadcast = new Intent();
			toBroadcast.putExtras(intent.getExtras());
			toBroadcast.setAction(intent.getStringExtra("BROADCAST_ACTION"));
			toBroadcast.setPackage(this.getPackageName());
			toBroadcast.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			BroadcastUtil.sendBroadcast(this, toBroadcast);
		}

		stopSelf();
    	return Service.START_NOT_STICKY;
    }
    
    @Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		return null;
	}
}
