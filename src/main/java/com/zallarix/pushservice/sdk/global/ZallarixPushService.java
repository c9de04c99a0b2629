/*
 * Long-running push service that owns the registry, connection manager and broadcast receiver used
 * by the handlers in this package. onCreate reads the test-server flag from shared preferences and
 * sets up logging. Every start or bind goes through handleStart: its first call builds the
 * components and starts the load thread, while later calls only handle a bind request. shutdown
 * marks the service as stopping and records the package to restart. onDestroy then tears
 * everything down and sets an alarm that broadcasts to that package's PushServiceInvoker two
 * seconds later.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import com.zallarix.pushservice.sdk.log.MqttLogger;
import com.zallarix.pushservice.sdk.log.PushLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class ZallarixPushService extends Service {
	/**
	 * Package-private so the receivers in this package can reach them; all stay null until the
	 * first handleStart.
	 */
	PushRegistry pushManager = null;
	Set<String> groupIds = null;

	PushConnectionManager connectionManager = null;

	PushServiceSideReceiver sideReceiver = null;

	/**
	 * Set from getPackageName on the first start, or by shutdown. onDestroy schedules the restart
	 * only when this is non-empty, so a service destroyed before any start sets no alarm.
	 */
	private String packageName = null;

	private boolean started = false;
	/**
	 * Once true, handleStart ignores every further start or bind for this instance.
	 */
	private boolean stopping = false;

	private PackageSniffer guard = new PackageSniffer();

	/**
	 * Reads two lines from zallarix/push/config.txt on external storage, the API URL and then the
	 * broker URL. They are applied only when PushConfig.useSandbox is set; a missing file, a
	 * missing line or any exception leaves the defaults in place.
	 */
	private void loadCustomServerConfig() {
		try {
			File sdcard = Environment.getExternalStorageDirectory();

			String cfgPath = "/zallarix/push/" + "config.txt";

			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sdcard.getAbsolutePath() + cfgPath)));

			String srvUrl = reader.readLine();
			String brokerUrl = reader.readLine();
			if (srvUrl == null || brokerUrl == null)
				return;

			if (PushConfig.useSandbox) {
				PushConfig.setServerUrls(srvUrl, brokerUrl);
				PushLog.error("Custom Server file detected. Will use this setting: API " + srvUrl + " MQTT:" + brokerUrl);
				PushLog.debug("Custom Server file detected. Will use this setting: API " + srvUrl + " MQTT:" + brokerUrl);
			}
		} catch (Exception e) {
		}
	}

	public void handleStart(Intent intent) {
		if (stopping)
			return;

		if (!started) {
			started = true;
			loadCustomServerConfig();

			// The side receiver's handlers use pushManager and connectionManager, so both are
			// created before it registers for broadcasts.
			groupIds = new HashSet<>();
			pushManager = new PushRegistry(this);
			connectionManager = new PushConnectionManager(this);
			packageName = getPackageName();
			sideReceiver = new PushServiceSideReceiver(this);

			connectionManager.startLoadThread();
		}

		// The intent is null when the system recreates the sticky service.
		String bindApp = intent==null?null:intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
		// Same rule as BindApplicationReceiver: in test-server mode only this service's own
		// package may bind.
		if (bindApp != null) {

			// 不匹配时才报错
			if (PushConfig.useTestServer && !bindApp.equals(getPackageName())) {
				PushLog.warn("bind app fail since current service is in debug mode, cur: " + getPackageName() + ", bindApp: " + bindApp);
				return;
			}
			pushManager.queueBoundNotification(bindApp);
		}
	}

	public ZallarixPushService() {
	}

	public void shutdown(String newBasePackage) {
		PushLog.info("Service, stop self.");
		packageName = newBasePackage;
		// Set before stopSelf so starts that arrive before onDestroy are ignored.
		stopping = true;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		PushLog.debug("ZallarixPushService onBind");
		handleStart(intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences sharedPreferences = getSharedPreferences("ZALLARIX_PUSH_STORAGE", MODE_PRIVATE | MODE_MULTI_PROCESS);
		boolean useTestSetver = sharedPreferences.getBoolean("KEY_FLAG_OUT_TEST", false);
		// The flag is copied into PushConfig before anything else reads it. guard.installServer
		// runs only outside test mode, while guard.uninstall in onDestroy always runs.
		PushConfig.useTestServer = useTestSetver;

		if (!useTestSetver) {
			guard.installServer(ZallarixPushService.this);
		}

		PushLog.init(this);
		PushLog.info("ZallarixPushService, debug: " + useTestSetver + ", serviceId: "+hashCode());

		MqttLogger.setEnabled(sharedPreferences.getBoolean("KEY_EVENT_MQTT_LOG", false));
		// Points paho's logger factory at MqttLogger, whose output is switched by the
		// KEY_EVENT_MQTT_LOG preference.
		LoggerFactory.setLogger(MqttLogger.class.getName());
	}

	@Override
	public void onDestroy() {
		PushLog.info("onDestroy Shutting down service from " + getPackageName());
		started = false;

		// destroy also releases any wake lock held by the alarm handler.
		if (sideReceiver != null) {
			sideReceiver.destroy();
		}

		if (connectionManager != null) {
			connectionManager.closeClient();
		}

		if (!TextUtils.isEmpty(packageName)) {
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");

			intent.setPackage(packageName);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			intent.setComponent(new ComponentName(packageName, PushServiceInvoker.class.getName()));

			PendingIntent pendingIntent;
			// Android M and later get an immutable pending intent; earlier releases use
			// FLAG_UPDATE_CURRENT.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				pendingIntent = PendingIntent.getBroadcast(this, 2433, intent,
						PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getBroadcast(this, 2433, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}


			PushLog.info("ZallarixPushService set PendingIntent");
			// 恢复通知启动待发
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 1000, pendingIntent);
		}

		guard.uninstall(ZallarixPushService.this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		PushLog.debug("ZallarixPushService onStartCommand");
		handleStart(intent);
		// START_STICKY asks the system to recreate the service after it is killed, which is why
		// handleStart accepts a null intent.
		return START_STICKY;
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		try {
			return super.registerReceiver(receiver, filter);
		} catch (Throwable e) {
			PushLog.warn("pushService, registerReceiver, error, e: " + e.getMessage());
			return null;
		}

	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		try {
			super.unregisterReceiver(receiver);
		} catch (Throwable e) {
			PushLog.warn("pushService, unregisterReceiver, error, e: " + e.getMessage());
		}
	}
}
