/*
 * Adds the group ids from a join-groups broadcast to the registry, and calls syncGroupInfo on the
 * connection manager only when addGroups returns true.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.log.PushLog;

import java.util.Arrays;

public class JoinGroupReceiver extends BroadcastReceiver {
	private ZallarixPushService service;

	public JoinGroupReceiver(ZallarixPushService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null when the extra is absent, and passed to addGroups as is.
		String [] groupIds = intent.getStringArrayExtra("JOIN_GROUP_IDS");
		PushLog.info("New joinGroup request from Application received: " + Arrays.toString(groupIds));
		if (service.pushManager.addGroups(groupIds)) {
			service.connectionManager.syncGroupInfo();
		}
	}
}
