/*
 * Static helpers for a host activity: network and device queries, memory and storage sizes in KB,
 * screen brightness, music volume, launching apps or links, root checks and APK installation. Most
 * methods read the static sActivity, so init must run first; release clears it along with the log
 * callback. On Android 8+ an install may detour through HelperActivity to obtain the
 * install-unknown-apps permission, and that activity later calls installApk, which re-enters
 * installAPKFile on the UI thread. Install errors are reported only through the Callback given to
 * setListener.
 */
package com.zallarix.systemutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Locale;

public class Util {
	private static String TAG = "SystemUtil";
	/**
	 * Host activity set by init; methods that use it throw NullPointerException before init or
	 * after release, unless they check it or catch the exception.
	 */
	private static Activity sActivity;
	/**
	 * Receives messages from Log; while null, messages are dropped.
	 */
	private static Callback mCallback;
	public static void init(Activity activity) {
		sActivity = activity;
	}
	
	public static void release(){
		sActivity = null;
		mCallback = null;
	}
	
	public static Activity getActivity(){
		return sActivity;
	}

	/**
	 * Get the network type for current device.
	 **/
	public static int getNetworkType() {
		// Uses the stored activity as the Context; the overload below accepts any Context and
		// needs no init.
		return getNetworkType(sActivity);
	}

	public static int getNetworkType(Context context) {
		// 0 means not connected, a failure, or an unlisted subtype; 1 is Wi-Fi, and 2, 3 and 4
		// group mobile subtypes, e.g. subtype 13 gives 4.
		int NET_TYPE = 0;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo actNetInfo = connectivityManager .getActiveNetworkInfo();

			if (actNetInfo == null || !actNetInfo.isConnected()){
			}
			else if (actNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				NET_TYPE = 1;
			}
			else if (actNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Subtypes 0 and above 15 match no case and leave NET_TYPE at 0.
				switch (actNetInfo.getSubtype()){
					case 1: // 1  NETWORK_TYPE_GPRS 
					case 2: // 2  NETWORK_TYPE_EDGE 
					case 4: // 4  NETWORK_TYPE_CDMA 
					case 7: // 7  NETWORK_TYPE_1xRTT 
					case 11: // 11 NETWORK_TYPE_IDEN 
						NET_TYPE = 2;
						break;
					
					case 3: // 3  NETWORK_TYPE_UMTS 
					case 5: // 5  NETWORK_TYPE_EVDO_0 
					case 6: // 6  NETWORK_TYPE_EVDO_A 
					case 8: // 8  NETWORK_TYPE_HSDPA 
					case 9: // 9  NETWORK_TYPE_HSUPA 
					case 10: // 10 NETWORK_TYPE_HSPA 
					case 12: // 12 NETWORK_TYPE_EVDO_B 
					case 14: // 14 NETWORK_TYPE_EHRPD 
					case 15: // 15 NETWORK_TYPE_HSPAP 
						NET_TYPE = 3;
						break;
					
					case 13: // 13 NETWORK_TYPE_LTE 
						NET_TYPE = 4;
						break;
				}
			}

		}
		catch (Exception e) { 
		}
		// Any exception, such as from a null ConnectivityManager, is swallowed and yields 0.
		return NET_TYPE;
	}

	/**
	 * isTablet
	 **/
	public static boolean isTablet() {
		// Masks out the size bits of screenLayout; LARGE and XLARGE both count as tablet.
		return (sActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
			>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * getUsedMemory
	 **/
	public static long getUsedMemory(){
		// Looks for the process named like the package, ignoring case, and returns its total PSS
		// in KB; 0 if there is no ActivityManager or no such process.
		ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			String packageName = sActivity.getApplicationInfo().packageName;

			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
				if (procInfo.processName.equalsIgnoreCase(packageName)) {
					Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[] { procInfo.pid });
					if (memoryInfoArray.length > 0) {
						return memoryInfoArray[0].getTotalPss();
					}
					// Only the first matching process is considered, even when it yields no memory
					// info.
					break;
				}
			}
		}

		return 0;
	}

	/**
	 * Get avail memory in KB
	 **/
	public static long getAvailMemory(){
		ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager == null){
			Log.e(TAG, "Error:getAvailMemory can not get ActivityManager");
			return 0;
		}
		
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		// Converts bytes to KB and subtracts a 20 MB margin: 1,073,741,824 bytes free gives
		// 1,048,576 − 20,480 = 1,028,096 KB; below 20 MB free the result is negative.
		return outInfo.availMem / 1024 - 20 * 1024;
	}

	/**
	 * Get max memory in KB
	 **/
	public static long getTotalMemory(){
		ActivityManager activityManager = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager == null){
			Log.e(TAG, "Error:getAvailMemory can not get ActivityManager");
			return 0;
		}
		
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		// Bytes to KB, with no margin subtracted.
		return outInfo.totalMem / 1024;
	}

	/**
	 * Get the free space in KB
	 **/
	public static long getFreeSpaceInKB() {
		return getAvailableInternalMemorySize();
	}

	/**
	 * Get the total space in KB
	 **/
	public static long getTotalSpaceInKB() {
		return getTotalInternalMemorySize();
	}

	/**
	 * Get the available internal memory size
	 **/
    public static long getAvailableInternalMemorySize() {
        // Measures the partition holding the data directory; the int block values widen to long,
        // so the product holds large sizes, e.g. 1,000,000 free blocks of 4096 bytes give
        // 4,000,000 KB.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1024);
    }

	/**
	 * Get the total internal memory size
	 **/
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return (totalBlocks * blockSize) / (1024);
    }

	/**
	 * Get the available external memory size
	 **/
	public static long getAvailableExternalMemorySize() {
        // Same computation as the internal versions, on the primary external storage directory.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1024);
	}

	/**
	 * Get the total external memory size
	 **/
	public static long getTotalExternalMemorySize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return (totalBlocks * blockSize) / (1024);
	}

	/**
	 * Open an app.
	 **/
	public static void jumpToApp(String packageName, String inPara) {

		// Null or empty names, no package manager, or a package without a launch intent all return
		// silently.
		if (packageName == null || "".equals(packageName)) {
			return;
		}

		PackageManager packageManager = sActivity.getPackageManager();
		if (packageManager == null) {
			return;
		}

		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		
		// The target app receives the caller's data under appData and this app's package name
		// under sourceApp.
		Bundle outBundle = new Bundle();
		outBundle.putString("appData", inPara);
		outBundle.putString("sourceApp", sActivity.getPackageName());
		intent.putExtras(outBundle);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		sActivity.startActivity(intent);
	}

	public static boolean isPackageRunning(String packageName) {
		boolean result = false;
		// Running means findPIDbyPackageName found a process named after the package.
		if(findPIDbyPackageName(packageName) != -1){
			result = true;
		}
		return result;
	}

	/*  
	 *If package is running, then find it's pid;
	 *Else return -1
	 */
	public static int findPIDbyPackageName(String packageName) {
		int result = -1;
		
		ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			// Names compare case-insensitively and the loop stops at the first match, so -1
			// remains only when none matches.
			for (ActivityManager.RunningAppProcessInfo procInfo : pids) {
				if (procInfo.processName.equalsIgnoreCase(packageName)) {
					result = procInfo.pid;
				}

				if(result != -1){
					break;
				}
			}
		}
		return result;
	}

	/**
	 * get sdk api level
	 **/
	public static int getSystemAPILevel() {
		// 8 is the fallback when the SDK string is not a number.
		int apiLevel = 8;
		try {
			apiLevel = Integer.parseInt(Build.VERSION.SDK);
		} 
		catch (NumberFormatException nfe) {
		}
		return apiLevel;
	}

	/**
	 * check has feature 
	 **/
	public static boolean checkHasFeature(String featureName) {
        return sActivity.getPackageManager().hasSystemFeature(featureName);
	}

	/**
	 * check app is installed 
	 **/
	public static boolean checkIsAppInstalled(String packageName) {
		if (null == packageName || "".equals(packageName)) {
			return false;
		}

		PackageManager packageManager = sActivity.getPackageManager();
		try{
			// A missing package throws NameNotFoundException, which maps to false.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				return true;
			}
		}
		catch(PackageManager.NameNotFoundException e){
			return false;
		}
		return false;
	}

	/**
	 * Return the current language.
	 **/
	public static String getCurrentLanguage(){
		String countryCode = Locale.getDefault().getCountry();
		String language = Locale.getDefault().getLanguage();
		// Chinese is split by country: CN gives zh-Hans, any other such as TW gives zh-Hant; other
		// languages return the bare code, e.g. "en".
		if(language.contains("zh")){
				if(countryCode.contains("CN"))
					language = "zh-Hans";
				else
					language = "zh-Hant";
		}
		return language;
	}

	/**
	 * Return the current scene brightness value
	 **/
	public static float getScreenBrightness(){
		Window window = sActivity.getWindow();
		WindowManager.LayoutParams layoutParam = window.getAttributes();
		// A negative value means the window does not override the system brightness.
		return layoutParam.screenBrightness;
	}

	/**
	 * Set the current scene brightness value, which value should between 0 - 1.0.
	 **/
	public static void setScreenBrightness(final float fBrightness){
		// The change is posted to the UI thread, so this can be called from any thread and returns
		// before it takes effect.
		sActivity.runOnUiThread(new Runnable(){
			public void run(){
				Window window = sActivity.getWindow();
				WindowManager.LayoutParams layoutParam = window.getAttributes();
				float currentBrightness = fBrightness;
				layoutParam.screenBrightness = currentBrightness;
				window.setAttributes(layoutParam);
			}
		});
	}

	/**
	 * Get the IP of WiFi.
	 **/
	public static String getWifiIPAddress() {
		String returnIp = null;
		WifiManager wifiMrg = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMrg.getConnectionInfo();

		if (wifiInfo == null) {
			Log.e(TAG, "Could not get wifiInfo");
			return null;
		}

		// The int holds the first octet in its lowest byte.
		int IntIP = wifiInfo.getIpAddress();

		byte[] IP = new byte[4];
		// Bytes are taken low to high, e.g. 0x0101A8C0 yields C0, A8, 01, 01, that is 192.168.1.1.
		for (int i = 0; i < IP.length; i++) {
			IP[i] = (byte) ((IntIP >> 8 * i) & 0xFF);
		}

		InetAddress address;

		try {
			address = InetAddress.getByAddress(IP);
			returnIp = address.getHostAddress();
		} 
		catch (IOException e) {
			Log.e(TAG, "error is:" + e);
		}
		return returnIp;
	}

	/**
	 * Get the OS version, or an empty string if unknown.
	 **/
	public static String getOSVersion() {
		// The os.version property holds the kernel version, not the Android release.
		String returnOSVersion = System.getProperty("os.version");
		if (returnOSVersion == null) {
			returnOSVersion = "";
		}
		return returnOSVersion;
	}

	/**
	 * Get the broadcast address of local network.
	 **/
	public static String getBroadcastAddress() {
		String returnBroadcastAddress = null;
		WifiManager wifiMrg = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiMrg.getDhcpInfo();

		if (dhcpInfo == null) {
			Log.e(TAG, "Could not get broadcast address");
			return null;
		}

		int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask)
				| ~dhcpInfo.netmask;
		byte[] quads = new byte[4];
		// Same low-to-high byte order as getWifiIPAddress.
		for (int k = 0; k < 4; k++) {
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		}
		try {
			returnBroadcastAddress = (InetAddress.getByAddress(quads))
					.getHostAddress();
		} catch (IOException ex) {
			Log.e(TAG, "error:" + ex);
		}
		return returnBroadcastAddress;
	}

	/**
	 * Get the music volume as a fraction of its max
	 */
	public static float getDeviceVolume() {
		AudioManager audioMgr = (AudioManager) sActivity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioMgr.getStreamMaxVolume ( AudioManager.STREAM_MUSIC );
		int volumeLevel = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Returns a fraction of the maximum, e.g. level 6 of 15 gives 0.4.
		return (float)volumeLevel / (float)maxVolume;
	}

	/**
	 * Set the music volume as a fraction of its max
	 */
	public static void setDeviceVolume(float _volume) {
		AudioManager audioMgr = (AudioManager) sActivity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioMgr.getStreamMaxVolume ( AudioManager.STREAM_MUSIC );
		// The cast truncates: 0.5 of a maximum of 15 sets level 7; flags 0 shows no volume UI.
		int setVolume = (int)(maxVolume * _volume);
		audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0 ) ;
	}

	/**
	 * Open http specific link.
	 */
	public static void IntentURL(String inURL) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(inURL));
		// Restricts the view intent to one app package, so the link opens only there; nothing
		// happens without a stored activity.
		intent.setPackage("com.android.vending");

		if(sActivity != null)
			sActivity.startActivity(intent);
	}

	/**
	 * Judge the internet is connected or not.
	 */
	public static boolean isEnableInternet() {
		boolean isEnable = true;

		try{
			final ConnectivityManager connectivityManager = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo actNetInfo = connectivityManager.getActiveNetworkInfo();

			// No active network, one not connected, or any exception gives false.
			if (actNetInfo == null || !actNetInfo.isConnected()) {
				isEnable = false;
			}
		}
		catch (Exception e) {
			isEnable = false;
		}
		return isEnable;
	}

	/**
	 * Judge the open wifi or not.
	 */
	public static boolean isEnableWIFI() {
		boolean isEnable = true;

		try{
			WifiManager wifiMrg = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// ENABLING also counts as on; every other Wi-Fi state gives false.
			if ( wifiMrg.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiMrg.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
			}
			else {
				isEnable = false;
			}
		}
		catch (Exception e) {
			isEnable =  false;
		}
		return isEnable;
	}

	public static boolean getIsDeviceRooted(){
		String buildTags = android.os.Build.TAGS;
		// Build tags containing test-keys count as rooted before any file is checked.
		if (buildTags != null && buildTags.contains("test-keys")) {
			return true;
		}
		
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };
		// The bound 10 equals the number of paths, so adding a path means raising it.
		for (int i = 0; i< 10; i++) {
			File rootFile = new File(paths[i]);
			if (rootFile.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Open ***.apk file.
	 */
	public static void openApk(String pathName) {

		try {
			
			// Makes the file readable by other apps before the installer opens it; if the command
			// can't start, the error is printed and the intent is still sent.
			String[] command = { "chmod", "644", pathName };

			Runtime runtime = Runtime.getRuntime(); 
			runtime.exec(command);

		}
		catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		Uri uri;
		// From Android 7 a FileProvider content URI is used with read permission granted; the
		// authority must match a provider this package declares.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(sActivity, sActivity.getPackageName()+".fileprovider", new File(pathName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else {
			uri = Uri.parse("file://" + pathName);
		}
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		sActivity.startActivity(intent);
	}

	private static String sApkFile = "";
	
	/**
	 * Validates the path first. On Android 8+ with target 8+, a missing install permission makes
	 * it open HelperActivity and return; HelperActivity later calls installApk, which comes back
	 * here.
	 */
	public static void installAPKFile(Activity activity, String apkPath){
		if(apkPath == null || apkPath.length() == 0){
			Log("Error-->installApk:path is null!!");
			return;
		}

		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			Log("Error-->installApk:apkfile not exist:" + apkPath);
			return;
		}
		
		int targetSDKVersion = activity.getApplicationInfo().targetSdkVersion;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && targetSDKVersion >= Build.VERSION_CODES.O){
			boolean isGranted = activity.getPackageManager().canRequestPackageInstalls();
			if (!isGranted) {
				sApkFile = apkPath;
				Log("do not have install apk permission, now requesting...");
				Intent jumpIntent = new Intent(activity, HelperActivity.class);
				jumpIntent.putExtra("FilePath", apkPath);
				activity.startActivity(jumpIntent);

				return;
			}
		}
		
		try{
			Intent intent = new Intent();
			Uri uri = null;
			// Both the device and the app's target must be 7+ to use ACTION_INSTALL_PACKAGE with a
			// content URI; otherwise a file URI is sent with ACTION_VIEW.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && targetSDKVersion >= Build.VERSION_CODES.N) {
				intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				uri = FileProvider.getUriForFile(activity,activity.getPackageName()+".fileprovider",apkFile);
			}
			else{
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				uri = Uri.fromFile(apkFile);
			}
			
			if(uri == null){
				Log("Engine Error-->installAPKFile uri is null!");
			}
			
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
		catch(Exception e){
			// Any failure, such as a path FileProvider isn't configured for, goes only to the log
			// callback.
			Log("Engine Error-->installAPKFile error:" + e.getMessage());
		}
	}
	
	/**
	 * Install ***.apk file.
	 */
	public static void installApk(final String path) {
		// Runs on the UI thread with the stored activity, so HelperActivity or any thread can call
		// it.
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				installAPKFile(sActivity, path);
			}
		});
	}
	
	/**
	 * Install ***.apk file.
	 */
	public static void installApkNew(String apkPath) {
		// Unlike installAPKFile, it skips the permission check and always uses ACTION_VIEW; the
		// URI type depends only on the device version.
		if(apkPath == null || apkPath.length() == 0){
			Log("Error-->installApk:path is null!!");
			return;
		}
		
		File apkFile = new File(apkPath);
		
		if (!apkFile.exists()) {
			Log("Error-->installApk:apkfile not exist:" + apkPath);
			return;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = null;

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(sActivity, sActivity.getPackageName()+".fileprovider",apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		else {
			uri = Uri.fromFile(apkFile);
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		sActivity.startActivity(intent);
	}
	
	public static void setListener(Callback callBack){
		// Replaces any earlier listener; release clears it.
		mCallback = callBack;
	}
	
	public static void Log(String level){
		// Messages are dropped while no listener is set.
		if(mCallback != null){
			mCallback.PrintLog(level);
		}
	}
}
