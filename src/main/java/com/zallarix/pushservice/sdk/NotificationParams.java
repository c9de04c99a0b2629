/*
 * Per-message notification settings a handler returns; the defaults mean the app icon, a default
 * channel and a time-based id.
 */
package com.zallarix.pushservice.sdk;

import android.app.NotificationChannel;

public class NotificationParams {
	public int smallIcon = -1;
	public NotificationChannel channel = null;
	public int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
}
