package com.zallarix.nativehelp;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.zallarix.accountkit.AKDeviceInfo;
import com.zallarix.systemutil.Util;
import com.zallarix.uploaddata.upload.misc.NetWorkStateMgr;

/**
 * Network facts for NativeHelp, taken from the readers the tree already has: the local IPv4 address of
 * NetWorkStateMgr, the network type of systemutil's Util and the MAC reader of AKDeviceInfo.
 */
public class NativeNet {
	// Util.getNetworkType: 0 none, 1 wifi, 2 2G, 3 3G, 4 LTE.
	private static final String[] NET_TYPES = {"NONE", "WIFI", "2G", "3G", "4G"};

	public static String getIPAddress(Context context) {
		return NetWorkStateMgr.getLocalIpAddress();
	}

	public static String getMacAddress() {
		// The MAC is read through Unity's current activity, not through a passed context.
		return AKDeviceInfo.getMac(UnityPlayer.currentActivity);
	}

	public static String getNetType(Context context) {
		// Util.getNetworkType must return 0 to 4; any other value throws
		// ArrayIndexOutOfBoundsException.
		return NET_TYPES[Util.getNetworkType(context)];
	}
}
