/*
 * Provides two static probes: a case-insensitive match of Build.MANUFACTURER against one name, and
 * a version number read from a system property through reflection.
 */
package com.selvetra.systemshare;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class XiaomiChecker {
	// 判断是否为小米设备
	public static boolean isXiaomiDevice(){
		String buildStr = android.os.Build.MANUFACTURER;
		Log.i("DYShare", "MANUFACTURER: " + buildStr);
		return buildStr.equalsIgnoreCase("xiaomi");
	}

	public static int miuiVersion(){
		Class<?> c;
		int miuiVersion = -1;
		try {
			c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", String.class);
			String miuiVersionName = (String)get.invoke(c, "ro.miui.ui.version.name");
			if(miuiVersionName != null && miuiVersionName.length() > 2){
				// "V11" has length 3 and gives 11. Shorter strings leave -1, and so does a
				// non-numeric rest, whose exception is caught.
				miuiVersion = Integer.valueOf(miuiVersionName.substring(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("DYShare", "Check miui version: " + miuiVersion);
		return miuiVersion;
	}
}
