/*
 * Serializable value object carrying one scheduled notification from DYNotificationManager to the
 * service inside an intent. Each constructor copies the current UNITY_ACTIVITY_NAME. The name
 * should therefore be set before messages are created. The short constructor defaults to no
 * repeat, no sound and an empty sound path.
 */
package com.zallarix.localnotification;

import java.io.Serializable;

public class DYNotificationMessage implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable across rebuilds of this class.
	 */
	private static final long serialVersionUID = 5550210544600465551L;
	
	//日历通知ID
	public int _tag;
	//日历通知title
	public String _title;
	//日历通知content
	public String _message;
	//通知时间
	public long _notifTime;
	//是否使用声音
	public boolean _bUseSound;
	//声音路径
	public String _soundPath;
	//所属的Activity名，一般为UnityActivity
	public String _mainActivityName;
	//重复类型
	public int _repeatType;
	
	public DYNotificationMessage(){
		// Copied at construction, so later changes to UNITY_ACTIVITY_NAME do not affect existing
		// messages.
		_mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME;
	}
	
	/**
	 * The last argument is stored as the notification's tag.
	 */
	public DYNotificationMessage(String title, String notifMsg, long notifTime, int vIcon){
		_message = notifMsg;
		_title = title;
		_notifTime = notifTime;
		_repeatType = 0;
		_bUseSound = false;
		_soundPath = "";
		_tag = vIcon;
		_mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME;
	}

	public DYNotificationMessage(String title, String notifMsg, long notifTime, int repeatType, boolean bUseSound, String soundPath, int vIcon){
		_message = notifMsg;
		_title = title;
		_notifTime = notifTime;
		_repeatType = repeatType;
		_bUseSound = bUseSound;
		_soundPath = soundPath;
		_tag = vIcon;
		_mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME;
	}
}
