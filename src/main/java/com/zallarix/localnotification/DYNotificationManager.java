/*
 * Static bridge called from Unity that forwards notification requests to DYNotificationService as
 * startService intents. Init must run first: it captures the current Unity activity, which every
 * later call dereferences. On API 26 and above it disables the service path. After that, each
 * public operation except loadAllSavedTags returns without doing anything. Lifecycle hooks send
 * background, foreground and destroy codes. Add and remove requests are posted to the UI thread
 * before the intent is sent.
 */
package com.zallarix.localnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class DYNotificationManager {
	
	/**
	 * Stays null until Init runs; any other method called earlier fails on it.
	 */
	private static Activity sActivity = null;
	/** 是否能启动DYNotificationService，SDK26及以上不启动 */
	private static boolean sCanStartDYNotificationService = true;
	
	public static void Init(){
		// On API 26 (Android O) and above the flag is cleared, so Init does not start the service
		// and all service calls return early.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) sCanStartDYNotificationService = false;
		
		sActivity = UnityPlayer.currentActivity;	
		
		if (sCanStartDYNotificationService)
			DYNotificationManager.initDYNotificationService();
	}
	
	public static void SetMainUnityActivityName(String unityActivityName){
		if(IsNullOrEmpty(unityActivityName)) {
			// An empty or null name builds the default from the package, for example
			// "com.example.game" plus ".UnityPlayerActivity". This needs Init to have set
			// sActivity.
			DYNotificationDefine.UNITY_ACTIVITY_NAME = sActivity.getApplicationInfo().packageName + "." + DYNotificationDefine.MAIN_ACTIVITY_NAME;
		} else {
			DYNotificationDefine.UNITY_ACTIVITY_NAME = unityActivityName;
		}
	}
	
	private static boolean IsNullOrEmpty(String str){
		if(str == null) return true;
		return str.isEmpty();
	}
	
	//进入后台到时候调用
	public static void onPause(){
		if(sCanStartDYNotificationService) DYNotificationManager.notifyBackgroundActivity();
	}
	
	//进入前台的时候调用
	public static void onResume(){
		if(sCanStartDYNotificationService) DYNotificationManager.notifyForegroundActivity();
	}
	
	//程序Destroy的时候调用
	public static void onDestroy(){
		if(sCanStartDYNotificationService) DYNotificationManager.notifyServiceDestroyActivity();
	}

	//接口：添加新的本地通知
	public static void addLocalNotification(int nSec, String title, String strPushContent, int tag, boolean bUseSound){
		// Short form: repeat type 0, an empty sound path, and the arguments reordered into the
		// full overload.
		DYNotificationManager.addLocalNotification(nSec, 0, title, strPushContent, bUseSound, "", tag);
	}

	//接口：添加新的本地通知
	public static void addLocalNotification(final int nSec, final int nRepeatIntervalType, final String title, final String strPushContent,
											final boolean bUseSound, final String soundPath, final int tag) {
		if(!sCanStartDYNotificationService) return;
		
		// Posts to the UI thread, so the message is built and sent later, not before this method
		// returns.
		sActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				DYNotificationMessage message = new DYNotificationMessage();
				message._tag = tag;
				message._title = title;
				message._message = strPushContent;
				// Absolute trigger time in epoch seconds. For example, a current time of 1,000,000
				// s with nSec 60 gives 1,000,060.
				message._notifTime = System.currentTimeMillis() / 1000 + nSec;
				message._repeatType = nRepeatIntervalType;
				message._bUseSound = bUseSound;
				message._soundPath = soundPath;
				Intent startServiceIntent = new Intent();
				startServiceIntent.setClass(sActivity, DYNotificationService.class);
				// The message is attached as a Serializable extra; DYNotificationMessage
				// implements Serializable for this.
				startServiceIntent.putExtra(DYNotificationDefine.MAIN_ACTIVITY_NAME, message);
				startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_ADD_MSG_FROM_GAME);
				sActivity.startService(startServiceIntent);
			}
		});
	}

	//接口：删除单个通知消息
	public static void removeLocalNotification(final int tag) {
		if(!sCanStartDYNotificationService) return;
		
		sActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent startServiceIntent = new Intent();
				startServiceIntent.setClass(sActivity, DYNotificationService.class);
				startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_REMOVE_NOTIF_MSG);
				startServiceIntent.putExtra(DYNotificationDefine.SERVICE_REMOVE_TAG, tag);
				sActivity.startService(startServiceIntent);
			}
		});
	}
	
	//接口：删除所有通知消息
	public static void removeAllLocalNotifications() {
		if(!sCanStartDYNotificationService) return;
		
		sActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent startServiceIntent = new Intent();
				startServiceIntent.setClass(sActivity, DYNotificationService.class);
				startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_REMOVE_ALL_NOTIFS_MSG);
				sActivity.startService(startServiceIntent);
			}
		});
	}

	//通知Service：Activity进入后台
	private static void notifyBackgroundActivity() {
		if(!sCanStartDYNotificationService) return;
		
		//转到后台
		Intent startServiceIntent = new Intent();
		// Unlike the public operations, the lifecycle notifications send the intent directly on
		// the calling thread.
		startServiceIntent.setClass(sActivity, DYNotificationService.class);
		startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_ACTIVITY_BACKGROUND);
		sActivity.startService(startServiceIntent);
	}

	//通知Service：Activity进入前台
	private static void notifyForegroundActivity() {
		if(!sCanStartDYNotificationService) return;
		
		//转到前台
		Intent startServiceIntent = new Intent();
		startServiceIntent.setClass(sActivity, DYNotificationService.class);
		startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_ACTIVITY_FOREGROUND);
		sActivity.startService(startServiceIntent);
	}

	//通知Service：Activity销毁
	private static void notifyServiceDestroyActivity() {
		if(!sCanStartDYNotificationService) return;
		
		Intent startServiceIntent = new Intent();
		startServiceIntent.setClass(sActivity, DYNotificationService.class);
		startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_DESTORY_ACTIVITY);
		sActivity.startService(startServiceIntent);
	}

	//启动DYService
	private static void initDYNotificationService() {
		
		if(!sCanStartDYNotificationService) return;
		
		Intent startServiceIntent = new Intent();
		startServiceIntent.setClass(sActivity, DYNotificationService.class);
		startServiceIntent.putExtra(DYNotificationDefine.SERVICE_START_TYPE, DYNotificationDefine.SERVICE_START_FROM_GAME);
		sActivity.startService(startServiceIntent);
	}
	
	
	//读取保存的所有通知tag
	public static String loadAllSavedTags() {
		// Reads the combined tag string from private preferences and returns an empty string when
		// nothing is stored.
		String strAllTags = "";
		
		//读取所有存的key
		SharedPreferences sharedPref = sActivity.getSharedPreferences(DYNotificationDefine.PREFS_NAME, Context.MODE_PRIVATE);
		strAllTags = sharedPref.getString(DYNotificationDefine.NOTIF_KEY_ALL_TAGS, "");

		return strAllTags;
	}
}
