/*
 * Builds a text report of user-installed apps with their first-install and last-update times,
 * formatted as local date strings.
 */
package com.zallarix.nativehelp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NativeNormal {
	public static String Ms2Date(long msTime)
	{
		Date currentTime = new Date(msTime);
		// Formats in the device's default time zone and locale, so the same millisecond value can
		// print differently on different devices.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String dateString = formatter.format(currentTime);
		return dateString;
	}
	
	public static String GetAppsTimeInfo(PackageManager packageManager)
	{
		String ret = "";
		
		PackageManager pm = packageManager;
		List<PackageInfo> pSet = pm.getInstalledPackages(0);
		
		for(PackageInfo pi : pSet)
		{
			// Skips apps flagged FLAG_SYSTEM, so only user-installed apps are listed. With none,
			// the result is the empty string.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				String name= pi.applicationInfo.loadLabel(pm).toString();
				String pkg_name = pi.packageName;
				long installTime = pi.firstInstallTime;
				long updateTime = pi.lastUpdateTime;
				
				String strInstallTime = Ms2Date(installTime);
				String strtUpdateTime = Ms2Date(updateTime);
				
				// Puts "&" between entries, so three apps give "a&b&c". Each entry is
				// label_install_update, and because the time format has no underscore, the last
				// two fields are always the times.
				if(ret.length()>0)
					ret += "&";
				
				ret += name + "_" + strInstallTime + "_" + strtUpdateTime;
			}
		}
		return ret;
	}
}
