/*
 * Drives MQTT keep-alive pings through AlarmManager wake-up alarms instead of a timer thread. init
 * keeps the client comms and hands a new AlarmReceiver to the service's sideReceiver. start builds
 * the broadcast PendingIntent for the ping-wake action, limited to this app's package, and arms
 * the first alarm one keep-alive interval ahead; schedule re-arms it and stop cancels it. start
 * must run before schedule or stop, because only start creates the PendingIntent that both of them
 * pass to AlarmManager.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * 本地使用PendingIntent触发信号
 *
 */
public class AlarmPingSender implements MqttPingSender {
	private ZallarixPushService service;
	private ClientComms comms;
	private AlarmReceiver pingReceiver;
	private PendingIntent pendingIntent;

	public AlarmPingSender(ZallarixPushService service) {
		// Assign the parameter to our local variable.
		this.service = service;
	}

	@Override
	public void init(ClientComms comms) {
		this.comms = comms;
		this.pingReceiver = new AlarmReceiver(service, comms);

		service.sideReceiver.setAlarmReceiver(pingReceiver);

	}

	// Schedules the next ping operation.
	// This  uses Android's preferred AlarmManager mechanism.

	@Override
	public void schedule(long delayInMilliseconds) {

		//下次唤醒时间 当前时间+keepalive时间
		long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
		AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
		// set() fires once, so each ping needs a later schedule call to arm the next alarm;
		// RTC_WAKEUP wakes the device, so a delay of 30000 at wall time T fires at T+30000.
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
	}

	@Override
	public void start() {


		Intent intent = new Intent();
		intent.setAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
		intent.setPackage(service.getPackageName());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getBroadcast(service, 0xABC, intent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(service, 0xABC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		PushLog.info("AlarmPingSender set PendingIntent");

		schedule(comms.getKeepAlive());
	}

	@Override
	public void stop() {
		try {
			AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			PushLog.error("AlarmPingSender stop exception :" + e.getMessage());
		}

	}
}
