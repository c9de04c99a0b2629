/*
 * Keeps the device awake while a paho keepalive check runs on each ping-wake broadcast. onReceive
 * takes a partial wake lock and asks ClientComms.checkForActivity to send a ping if one is due.
 * Whichever listener callback fires releases the lock, or onReceive releases it right away when no
 * token comes back. cancel releases it on teardown.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.log.PushLog;

public class AlarmReceiver extends BroadcastReceiver {
	private ZallarixPushService service;
	private ClientComms comms;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Only logged. With reference counting off, one release frees the lock whatever this count
	 * says: two overlapping heartbeats give count 2, but the first release already drops the lock.
	 */
	private int wakeLockCount = 0;
	public AlarmReceiver(ZallarixPushService service, ClientComms comms) {
		this.service = service;
		this.comms = comms;
	}

	private void releaseWakeLock() {
		wakeLockCount--;
		PushLog.info("Net wakelock count:" + wakeLockCount);
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public void cancel() {
		releaseWakeLock();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Built once from the service's PowerManager and reused by every later broadcast.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.zallarix.pushservice.sdk.global.WAKE_LOCK");
			wakeLock.setReferenceCounted(false);
		}

		wakeLockCount++;
		wakeLock.acquire();

		PushLog.info("Sending HeartBeat.");
		// paho returns no token and calls no listener when no ping is due yet.
		IMqttToken ping = comms.checkForActivity(new IMqttActionListener() {

			@Override
			public void onSuccess(IMqttToken token) {
				releaseWakeLock();
				PushLog.info("Heartbeat sent and received.");
			}

			@Override
			public void onFailure(IMqttToken token, Throwable cause) {
				releaseWakeLock();
				PushLog.info("Heartbeat sent but failed.");
			}

			public void onNotExecuted(IMqttToken token) {
				releaseWakeLock();
				PushLog.info("Heartbeat intended to be sent but scheduled send time hasn't come.");
			}
		});
		// Nothing else would release the lock acquired above in this case, so it is freed here.
		if (ping == null) {
			releaseWakeLock();
			PushLog.info("No heartbeat due yet.");
		}
	}

}
