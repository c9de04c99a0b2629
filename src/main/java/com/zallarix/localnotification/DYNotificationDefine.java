/*
 * Shared constants for the local-notification bridge. The integer codes are sent as the
 * SERVICE_START_TYPE intent extra to tell the service what to do. The string keys name the
 * preferences file and per-notification entries, formed as prefix plus notification id.
 * UNITY_ACTIVITY_NAME is the only mutable field; it is overwritten by the manager and copied into
 * each new message.
 */
package com.zallarix.localnotification;

public class DYNotificationDefine {
	//Service启动类型
	public static final int SERVICE_START_FROM_INIT = 0;
	/**
	 * Codes 1 to 7 are sent by DYNotificationManager; code 0 is not sent by any shown code.
	 */
	public static final int SERVICE_START_FROM_GAME = 1;
	public static final int SERVICE_ADD_MSG_FROM_GAME = 2;
	public static final int SERVICE_DESTORY_ACTIVITY = 3;
	public static final int SERVICE_REMOVE_NOTIF_MSG = 4;
	public static final int SERVICE_REMOVE_ALL_NOTIFS_MSG = 5;
	public static final int SERVICE_ACTIVITY_BACKGROUND = 6;
	public static final int SERVICE_ACTIVITY_FOREGROUND = 7;
	//TAG
	public static final String TAG = "System.out";
	//保存的文件名
	public static final String PREFS_NAME = "DY_pref_name";
	//全局存储所有通知的key
	public static final String NOTIF_KEY_ALL_TAGS = "notify_all_tags";
	//所有日历通知共用的通知消息title notify_title_ + _notifID_
	public static final String NOTIF_KEY_TITLE = "notify_title_";
	//所有日历通知共用的通知消息内容 notify_msg_ + _notifID_
	public static final String NOTIF_KEY_MSG = "notify_msg_";
	//所有日历通知共用的通知消息时间 notify_time_ + _notifID_
	public static final String NOTIF_KEY_TIME = "notify_time_";
	//所有日历通知共用的通知消息重复类型 notify_repeat_ + _notifID_
	public static final String NOTIF_KEY_REPEAT = "notify_repeat_";
	//Unity主类名
	public static String UNITY_ACTIVITY_NAME = "activity";
	/**
	 * Also used as the intent extra key under which the serialized message travels.
	 */
	public static final String MAIN_ACTIVITY_NAME = "UnityPlayerActivity";
	//删除日历通知的key
	public static final String SERVICE_REMOVE_TAG = "removeTag";
	//回执处理类型
	public static final String SERVICE_START_TYPE = "startType";
	//后台程序判断时间时间间隔
	public static final int sBackgroundRunCheckInterval = 60;
	//日历通知检查频率
	public static final int sCheckLocalNotifInterval = 3 * sBackgroundRunCheckInterval;
	
}
