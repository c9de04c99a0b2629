/*
 * Removes the group ids in a quit-groups broadcast from the registry, and calls syncGroupInfo only
 * when removeGroups returns true; a missing extra is passed on as null.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QuitGroupReceiver extends BroadcastReceiver {
	private final ZallarixPushService service;

	public QuitGroupReceiver(ZallarixPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String[] groupId = intent.getStringArrayExtra("QUIT_GROUP_IDS");
		if (service.pushManager.removeGroups(groupId)) {
			service.connectionManager.syncGroupInfo();
		}
	}
}
