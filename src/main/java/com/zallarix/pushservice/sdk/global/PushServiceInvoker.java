/*
 * Starts the push service in response to outside broadcasts. A start-signal action only records
 * the DY_PACKAGE extra in DeviceNameUtil.deviceName. Any other action queues a PushServiceStarter
 * on a shared single-thread executor, then starts each service of this package whose metadata sets
 * attach_component to true. The service names are gathered once per process into
 * DeviceNameUtil.deviceNames.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.util.DeviceNameUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushServiceInvoker extends BroadcastReceiver {
	/**
	 * One worker and an unbounded queue, so starter tasks from successive broadcasts run one at a
	 * time in arrival order and none is rejected.
	 */
	private static ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingDeque<Runnable>());

	@Override
	public void onReceive(Context context, Intent intent) {
		PushLog.init(context);
		PushLog.infoTagged("PushServiceInvoker", "onReceive:" + intent.getAction());

		if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
			DeviceNameUtil.deviceName = intent.getStringExtra("DY_PACKAGE");
		} else {
			executor.execute(new PushServiceStarter(context, intent));

			startAttachedServices(context);
		}
	}

	private void startAttachedServices(Context context) {
		if (null == DeviceNameUtil.deviceNames) {
			collectServiceNames(context);
		}

		// The try wraps the whole loop, so a failure on one service, such as a
		// NameNotFoundException, skips every service after it.
		try {
			for (String serviceName : DeviceNameUtil.deviceNames) {
				ComponentName componentName = new ComponentName(context, serviceName);
				ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);

				if (null != serviceInfo.metaData && serviceInfo.metaData.containsKey("attach_component")
						&& serviceInfo.metaData.getBoolean("attach_component")) {
					Intent intent = new Intent();
					intent.setComponent(componentName);
					context.startService(intent);
					PushLog.info("Start server " + serviceName);
				}
			}
		} catch (Exception e) {
			PushLog.error(e.getMessage());
		}
	}

	private void collectServiceNames(Context context) {
		// The list is assigned before the lookup, so if getPackageInfo throws it stays empty and,
		// being non-null, is never rebuilt.
		DeviceNameUtil.deviceNames = new ArrayList<>();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			ServiceInfo services[] = packageInfo.services;

			if (null != services) {
				for (ServiceInfo serviceInfo : services) {
					DeviceNameUtil.deviceNames.add(serviceInfo.name);
				}
			}
		} catch (Exception e) {
			PushLog.error(e.getMessage());
		}
	}
}
