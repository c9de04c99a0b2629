/*
 * Single broadcast receiver the service registers for all its actions. It dispatches each action
 * to a dedicated handler object that is called directly rather than registered itself. The
 * constructor registers it and builds the bind, connection, join, quit and config handlers. The
 * alarm handler comes later through setAlarmReceiver and may be absent. destroy unregisters and
 * releases any wake lock the alarm handler holds.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zallarix.pushservice.sdk.log.PushLog;

/**
 * 广播接收
 * <br>
 *      简单粗暴地，对我们应用来说，开屏，网络广播其实作用一样
 * @see {@link BindApplicationReceiver}
 * @see {@link ConnectionChangeReceiver}
 * @see {@link ServiceConfigReceiver}
 * @see {@link JoinGroupReceiver}
 * @see {@link QuitGroupReceiver}
 */
public class PushServiceSideReceiver extends BroadcastReceiver {
	private ZallarixPushService service;
	private BindApplicationReceiver bindReceiver;
	/**
	 * Null until setAlarmReceiver is called, hence the null check before ping-wake dispatch.
	 */
	private AlarmReceiver alarmReceiver;
	private ConnectionChangeReceiver connectionReceiver;
	private ServiceConfigReceiver serviceConfigReceiver;
	private JoinGroupReceiver joinGroupReceiver;
	private QuitGroupReceiver quitGroupReceiver;

	@Override
	public void onReceive(Context context, Intent intent) {
		// PACKAGE_ADDED, received through the second filter, matches no case and so has no effect.
		switch (intent.getAction()) {
		case "com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION":
			bindReceiver.onReceive(context, intent);
			break;
		case "android.net.conn.CONNECTIVITY_CHANGE":
		case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
		case Intent.ACTION_SCREEN_ON:
			PushLog.info("component: " + intent.getComponent());
			connectionReceiver.onReceive(context, intent);
			break;
		case "com.zallarix.pushservice.sdk.action.JOIN_GROUPS":
			joinGroupReceiver.onReceive(context, intent);
			break;
		case "com.zallarix.pushservice.sdk.action.QUIT_GROUPS":
			quitGroupReceiver.onReceive(context, intent);
			break;
		case "com.zallarix.pushservice.sdk.action.SERVICE_CONFIG":
			serviceConfigReceiver.onReceive(context, intent);
			break;
		case "com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE":
			PushLog.info("component: " + intent.getComponent());
			if (alarmReceiver != null)
				alarmReceiver.onReceive(context, intent);
			break;
		}
	}

	public PushServiceSideReceiver(ZallarixPushService appService) {
		service = appService;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION");
		intentFilter.addAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
		intentFilter.addAction("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
		intentFilter.addAction("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package broadcasts carry a package URI as data, so this filter needs the scheme. It is
		// kept apart because a data scheme on the action filter would stop it matching the action
		// broadcasts, which carry no data.
		packageFilter.addDataScheme("package");

		// Both registrations go through the service's override, which logs a failure and returns
		// null instead of throwing.
		service.registerReceiver(this, intentFilter);
		service.registerReceiver(this, packageFilter);

		bindReceiver = new BindApplicationReceiver(service);
		connectionReceiver = new ConnectionChangeReceiver(service);
		joinGroupReceiver = new JoinGroupReceiver(service);
		quitGroupReceiver = new QuitGroupReceiver(service);
		serviceConfigReceiver = new ServiceConfigReceiver(service);
	}

	/**
	 * Unregistering first stops new ping-wake broadcasts from acquiring the wake lock again after
	 * cancel releases it.
	 */
	public void destroy() {
		unregister();
		if (null != alarmReceiver) {
			alarmReceiver.cancel();
		}
	}

	public void setAlarmReceiver(AlarmReceiver receiver) {
		alarmReceiver = receiver;
	}

	/**
	 * One call removes both filters, since both were registered with this same receiver; a second
	 * call only logs a warning through the service override.
	 */
	public void unregister() {
		service.unregisterReceiver(this);
	}
}
