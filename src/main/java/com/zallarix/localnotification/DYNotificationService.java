/*
 * Keeps scheduled local notifications in a static in-memory list that is mirrored to the private
 * preferences file "DY_pref_name", and shows each message once its time in epoch seconds has
 * passed. onCreate reloads the saved messages and starts a daemon timer that calls
 * checkLocalPushStatue every three minutes. onStart commands, chosen by the "startType" extra,
 * add, remove or clear messages and change the check interval. Persistence uses an
 * underscore-joined tag list under "notify_all_tags" plus five keys per tag, and both must be
 * written for a message to reload. The timer thread and onStart serialize list work by locking on
 * the service instance.
 */
package com.zallarix.localnotification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class DYNotificationService extends Service {

	/**
	 * Static, so the list outlives a single service instance. Every add goes through
	 * addOrUpdateMessageInList, which keeps at most one entry per tag.
	 */
	private static List<DYNotificationMessage> mMessageList = new ArrayList<DYNotificationMessage>();

	/**
	 * Daemon timer that drives checkLocalPushStatue; each setSchedule call replaces it and
	 * onDestroy cancels it.
	 */
	private Timer _timer = null;

	public DYNotificationService() {}

	public DYNotificationService(Context context) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

	/**
	 * Removing by tag before appending keeps one entry per tag and moves the updated message to
	 * the end, where onStart types 0, 1 and 3 treat it as the latest.
	 */
	private void addOrUpdateMessageInList(DYNotificationMessage message)
	{
		removeNotifMsgFromList(message._tag);
		mMessageList.add(message);
	}

	/**
	 * now is epoch seconds from the timer task. The size test outside the lock only skips locking
	 * when nothing is scheduled; all list work happens inside the lock.
	 */
	private void checkLocalPushStatue(int now) {
		if (mMessageList.size() > 0) {
			synchronized (DYNotificationService.this) {
				int notifSize = mMessageList.size();
				// Fired one-shot messages are collected here and removed after the loop, so
				// indexes stay valid while iterating.
				List<DYNotificationMessage> oldMessageList = new ArrayList<DYNotificationMessage>();
				for (int i = 0; i < notifSize; i++) {
					DYNotificationMessage localNotifMsg = mMessageList.get(i);
					if (localNotifMsg != null) {
						// Fires for every message whose time has passed, however late the check
						// runs. Repeating messages then move forward and one-shot messages are
						// removed, so each due message fires once.
						if (localNotifMsg._notifTime < (long) now) {
							// While sIsForeground is true, a due message is not shown, but its
							// schedule still advances or it is dropped below.
							if (!sIsForeground) {
								showNotification(localNotifMsg);
							}

							switch (localNotifMsg._repeatType) {
							// Any repeat type not listed, including 0, is one-shot: its per-tag
							// keys are deleted when its tag appears in the saved tag list, and it
							// leaves the in-memory list.
							default: { // 不重复
								String strAllTags = getStringForKey("notify_all_tags", "");
								if (!strAllTags.equals("")) {
									String strTag = "";
									boolean bParseIntSuccess = false;
									try {
										strTag = String.valueOf(localNotifMsg._tag);
										bParseIntSuccess = true;
									} catch (Exception e) {

									}
									if (bParseIntSuccess) {
										if (strAllTags.contains(strTag)) {
											removeSaveNotification(strTag);
										}
									}
								}
								oldMessageList.add(localNotifMsg);
							}
								break;
							case 4: { // 每小时
								// Repeating types reschedule from the check time, not from the old
								// due time: a daily message due at 1000 but checked at 1150 next
								// fires after 1150 + 86400 = 87550. Only the per-tag keys are
								// rewritten, because the tag is already in notify_all_tags.
								localNotifMsg._notifTime = (long) now + 60 * 60;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 3: { // 每天
								localNotifMsg._notifTime = (long) now + 60 * 60 * 24;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 7: { // 每周
								localNotifMsg._notifTime = (long) now + 60 * 60 * 24 * 7;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 2: { // 每月
								// A month is a fixed 30 days (2,592,000 s), case 8 uses 90 days
								// and a year 365 days (31,536,000 s); none of these products
								// overflows int.
								localNotifMsg._notifTime = (long) now + 60 * 60 * 24 * 30;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 8: { // 每三个月
								localNotifMsg._notifTime = (long) now + 60 * 60 * 24 * 90;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 1: { // 每年
								localNotifMsg._notifTime = (long) now + 60 * 60 * 24 * 365;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 5: { // 每分钟
								localNotifMsg._notifTime = (long) now + 60;
								saveNotifMsg(localNotifMsg);
							}
								break;
							case 6: { // 每秒
								// With a timer period of 60 or 180 seconds, a per-second message
								// still fires at most once per check.
								localNotifMsg._notifTime = (long) (now + 1);
								saveNotifMsg(localNotifMsg);
							}
							}
						}
					}
				}

				int oldSize = oldMessageList.size();

				if (oldSize > 0)
					updateAllTags();

				for (int i = 0; i < oldSize; i++) {
					DYNotificationMessage dynMsg = oldMessageList.get(i);
					mMessageList.remove(dynMsg);
				}
			}
		}
	}

	/**
	 * Rebuilds the list from preferences and discards what was in memory. For notify_all_tags
	 * "3_17" it reads the keys for tags 3 and 17; a tag that is not an int, or that has an empty
	 * message, is skipped.
	 */
	private void loadAllSavedNotifMsg() {
		mMessageList.clear();
		String strAllTags = getStringForKey("notify_all_tags", "");
		if (strAllTags == null || strAllTags.equals(""))
			return;

		String[] strTags = strAllTags.split("_");
		for (String strTag : strTags) {
			if (strTag == null || strTag.equals(""))
				continue;

			int tag = -1;
			try
			{
				tag = Integer.parseInt(strTag);
			}
			catch (NumberFormatException e)
			{
				Log.d("System.out", "strTag:"+strTag+"parse to int error");
				continue;
			}
			String title = getStringForKey("notify_title_" + strTag, "");
			String message = getStringForKey("notify_msg_" + strTag, "");

			if (message == null || message.equals(""))
				continue;

			// A missing or unparseable time defaults to the current second, so the message fires
			// at the first check that runs in a later second.
			long notifTime = (long) (System.currentTimeMillis() / 1000);
			String strNotifTime = getStringForKey("notify_time_" + strTag, "");
			if (strNotifTime != null && !strNotifTime.equals(""))
			{
				long time = 0;
				try
				{
					time = Long.parseLong(strNotifTime);
					notifTime = time;
				}
				catch (NumberFormatException e)
				{
					notifTime = (long)(System.currentTimeMillis() / 1000);
				}
			}

			// A missing or unparseable repeat type falls back to 0, the one-shot case.
			int repeatType = 0;
			String strRepeatType = getStringForKey("notify_repeat_" + strTag, "");
			if (strRepeatType != null && !strRepeatType.equals(""))
			{
				int nType = 0;
				try
				{
					nType = Integer.parseInt(strRepeatType);
					repeatType = nType;
				}
				catch (NumberFormatException e)
				{
					repeatType = 0;
				}
			}
			// Restored messages always use sound; the activity name is read back as saved.
			DYNotificationMessage message1 = new DYNotificationMessage(title, message, notifTime, repeatType, true, "", tag);
			message1._mainActivityName = getStringForKey("notify_activity_" + strTag, message1._mainActivityName);
			addOrUpdateMessageInList(message1);
		}
	}

	private void removeNotifMsgFromList(int tag)
	{
		if (mMessageList.size() <= 0)
			return;

		int oldSize = mMessageList.size();
		for (int i = 0; i < oldSize; i++)
		{
			DYNotificationMessage DYNoteMsg = mMessageList.get(i);
			if (DYNoteMsg != null && tag == DYNoteMsg._tag)
			{
				// Stops at the first match, because the removal shifts later entries and oldSize
				// would then overrun the list.
				mMessageList.remove(i);
				break;
			}
		}
	}

	/**
	 * Deletes only the per-tag keys; the tag stays in notify_all_tags until updateAllTags or a
	 * clear rewrites that list.
	 */
	private void removeSaveNotification(String strTag) {
		removeStringForKey("notify_title_" + strTag);
		removeStringForKey("notify_msg_" + strTag);
		removeStringForKey("notify_time_" + strTag);
		removeStringForKey("notify_repeat_" + strTag);
		removeStringForKey("notify_activity_" + strTag);
	}
	/**
	 * Persists the five per-tag fields but not "notify_all_tags"; callers must also update that
	 * list or the message is not reloaded.
	 */
	private void saveNotifMsg(DYNotificationMessage localNotifMsg) {
		try
		{
			String strTag = String.valueOf(localNotifMsg._tag);
			setStringForKey("notify_title_" + strTag, localNotifMsg._title);
			setStringForKey("notify_msg_" + strTag, localNotifMsg._message);
			setStringForKey("notify_time_" + strTag, String.valueOf(localNotifMsg._notifTime));
			setStringForKey("notify_repeat_" + strTag, String.valueOf(localNotifMsg._repeatType));
			setStringForKey("notify_activity_" + strTag, localNotifMsg._mainActivityName);
		}catch(Exception e){ }
	}

	/**
	 * Cancels any running timer before creating a new daemon one, so only one check loop runs. The
	 * first check runs at once, then every seconds seconds (180 gives 180000 ms).
	 */
	private void setSchedule(int seconds) {
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
		}

		_timer = new Timer(true);
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				int now = (int) (System.currentTimeMillis() / 1000);
				checkLocalPushStatue(now);
			}
		}, 0, seconds * 1000);

	}

    /**
     * Uses API 26 classes; showNotification calls it only on those versions.
     */
    private void setNotificationChannel(String channelID, String channelName, Notification.Builder builder, NotificationManager notificationManager) {
        notificationManager.createNotificationChannel(new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        builder.setChannelId(channelID);
    }

	private void showNotification(DYNotificationMessage localNotifMsg)
	{
		// API 11以下不弹推送
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

        // Every notification shares one channel whose ID and name are both the package name.
        String channelID = this.getPackageName();
        String channelName  = this.getPackageName();

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(this.getApplicationInfo().icon);
		builder.setWhen(System.currentTimeMillis());
		builder.setTicker(localNotifMsg._message);
		builder.setContentTitle(localNotifMsg._title);
		builder.setContentText(localNotifMsg._message);
		builder.setAutoCancel(true);

		Intent intent = new Intent();

		// The launch target comes from the message.
		intent.setClassName(this, localNotifMsg._mainActivityName);
		Bundle bundle = new Bundle();
		bundle.putBoolean("FromDYNotificationService", true);
		intent.putExtras(bundle);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications that open the same activity
		// share one PendingIntent, refreshed with the newest extras.
		builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// A custom sound path takes priority. With sound on but no path, the default sound plays;
		// with sound off, only the default vibration is used.
		if(localNotifMsg._bUseSound)
		{
			if(!TextUtils.isEmpty(localNotifMsg._soundPath))
				builder.setSound(Uri.parse(localNotifMsg._soundPath));
			else
				builder.setDefaults(Notification.DEFAULT_SOUND);
				
		}else
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		
		NotificationManager NotifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // channel 适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setNotificationChannel(channelID, channelName, builder, NotifManager);
        }
        // The tag is the notification ID, so a message with the same tag replaces the one already
        // shown, and onStart type 4 can cancel it.
        NotifManager.notify(localNotifMsg._tag, builder.build());

		// Each display appends a timestamp line to a log under the app's external files directory;
		// the log is skipped when that storage is unavailable.
		Application app = this.getApplication();
		File externalDir = app.getExternalFilesDir(null);
		if (externalDir != null) {
			writeNotifyTimeToFile("ShowNotification_time: ", externalDir.getAbsolutePath());
		}
	}

	/**
	 * Writes the in-memory tags joined by underscores: tags 5 and 12 give "5_12". An empty list
	 * writes an empty string.
	 */
	private void updateAllTags() {
		int notifSize = mMessageList.size();
		String strAllTags = "";
		if (notifSize == 0) {
			setStringForKey("notify_all_tags", "");
		} else {
			for (int i = 0; i < notifSize; i++) {
				DYNotificationMessage DYNoteMsg = mMessageList.get(i);
				if (DYNoteMsg != null) {
					String strTag = "";
					boolean bParseIntSuccess = true;
					try
					{
						strTag = String.valueOf(DYNoteMsg._tag);
					}catch(Exception e)
					{
						bParseIntSuccess = false;
					}
					if(bParseIntSuccess) {
						if (strAllTags.isEmpty())
							strAllTags += strTag;
						else
							strAllTags += "_" + strTag;
					}
				}
			}
			setStringForKey("notify_all_tags", strAllTags);
		}
	}

	private void writeNotifyTimeToFile(String prefix, String appPath)
	{
		FileOutputStream fos = null;
		try {
			Calendar calendar = Calendar.getInstance();

			String localPushPath = appPath + "/localNotification/";
			File myPath = new File(localPushPath);
			if (!myPath.exists())
				myPath.mkdirs();
			// Calendar.MONTH is zero-based, so a March entry goes to a file named with month 2.
			// Each month's entries share one file, opened for appending.
			String fileName = localPushPath + calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + "localNotification.txt";
			File logFile = new File(fileName);
			try {
				fos = new FileOutputStream(logFile, true);
			} catch (Exception e) {
				Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
				return;
			}
			FileLock lock = null;
			try
			{
				// An exclusive lock keeps concurrent appends from interleaving; if locking fails,
				// the finally block still closes the stream.
				lock = fos.getChannel().lock();
			} catch (Exception e)
			{
				Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
				return;
			}

			if (lock != null)
			{
				try
				{
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String content = prefix + df.format(new Date()) + "\n";
					fos.write(content.getBytes());
					fos.flush();
					lock.release();
				} catch (IOException e)
				{
					Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
				}
			}

			try {
				fos.close();
			} catch (IOException e) {
				Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
			}
		}finally {
			if (fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("System.out", "Engine Error->writeNotifyTimeToFile:" + e.getMessage());
				}
			}
		}
	}

	// onCreate only be called once
	@Override
	public void onCreate() {
		super.onCreate();
		// Loads under the same lock the timer task takes, before the timer is started.
		synchronized (DYNotificationService.this)
		{
			loadAllSavedNotifMsg(); // 加载保存起来的推送消息
		}
		
		// 这里时间不用精确，大致3分钟
		setSchedule(3 * 60);
	}

	@Override
	public void onDestroy() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Read by checkLocalPushStatue; while true, due messages are advanced or dropped without being
	 * shown.
	 */
	private boolean sIsForeground = false; // 进入前台

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null)
			return;

		synchronized (DYNotificationService.this){

			// startType selects the command. A missing extra means 0, which behaves like 1, and an
			// unknown value changes nothing.
			int startType = intent.getIntExtra("startType", 0);
			boolean bNeedToUpdate = false;
			DYNotificationMessage msg = null;
			switch (startType) {
				case 0:
				case 1: { // StartService
					if (mMessageList.size() > 0) {
						// Re-saving the last entry and the tag list brings preferences in line
						// with memory; with an empty list, the saved messages are loaded instead.
						msg = mMessageList.get(mMessageList.size() - 1);
						bNeedToUpdate = true;
					} else {
						loadAllSavedNotifMsg();  // 加载保存到本地的推送消息
					}
				}
				break;

				case 3: {
					if(mMessageList.size()>0) {
						msg = mMessageList.get(mMessageList.size() - 1);
						bNeedToUpdate = true;
						// Type 3 does the same as type 1 but also switches the checks to every 60
						// seconds.
						setSchedule(60);
					}else {
						loadAllSavedNotifMsg();
						setSchedule(60);
					}
				}
				break;

				case 2: { // 添加或更新传入的消息
					// The message arrives serialized under the "UnityPlayerActivity" key. When it
					// is absent, msg stays null and nothing is saved.
					DYNotificationMessage serializableExtra = (DYNotificationMessage)intent.getSerializableExtra("UnityPlayerActivity");
					if (serializableExtra != null)
					{
						addOrUpdateMessageInList(serializableExtra);
						msg = serializableExtra;
					}
					bNeedToUpdate = true;
				}
				break;

				case 4: {  // 根据tag删除掉某个本地消息
					// 从保存起来的消息队列中移除
					int tag = intent.getIntExtra("removeTag", 0);
					removeNotifMsgFromList(tag);
					// 删除保存起来的消息
					String strTag = "";
					boolean bParseSuccess = true;
					try
					{
						strTag = String.valueOf(tag);
					}catch (Exception e)
					{
						bParseSuccess = false;
					}
					if(bParseSuccess) {
						if (!strTag.isEmpty()) {
							removeSaveNotification(strTag);
						}
					}
					// 取消通知栏中对应的通知
					NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					// Cancels by the same ID that showNotification passed to notify.
					nm.cancel(tag);
				}
				break;

				case 5: {
					// 删除所有的消息
					mMessageList.clear();
					String strAllTags = getStringForKey("notify_all_tags", "");
					if (strAllTags == null || strAllTags.equals(""))
					{
						// msg is still null here, so the save step after the switch writes
						// nothing.
						bNeedToUpdate = true;
						break;
					}

					String[] strTags = strAllTags.split("_");
					for (String strTag : strTags)
					{
						if (strTag == null || strTag.equals(""))
							continue;

						removeSaveNotification(strTag);
					}
					setStringForKey("notify_all_tags", "");
				}
				break;
                // Types 6 and 7 only set the check interval, to 60 or 180 seconds; with msg null,
                // nothing is saved.
                case 6: {
                    bNeedToUpdate = true;
                    setSchedule(60);
                }
                break;
                case 7: {
                    setSchedule(3 * 60);
                    bNeedToUpdate = true;
                }
                break;
			}

			// Saving needs both the flag and a message. Types 5, 6 and 7 set the flag without a
			// message, so they write nothing here.
			if(bNeedToUpdate && msg != null ) {
				saveNotifMsg(msg);
                updateAllTags();
			}
		}


	}

	public String getStringForKey(String key, String defaultValue)
	{
		// All three preference helpers use the same private file; commit writes synchronously
		// before returning.
		SharedPreferences read = getSharedPreferences("DY_pref_name",MODE_PRIVATE);
		String result = read.getString(key, defaultValue);
		return result;
	}

	public void removeStringForKey(String key) {
		SharedPreferences share = getSharedPreferences("DY_pref_name",MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.remove(key);
		edit.commit();
	}

	public void setStringForKey(String key, String value) {
		SharedPreferences share = getSharedPreferences("DY_pref_name",MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString(key, value);
		edit.commit();
	}
}
