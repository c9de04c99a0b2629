/*
 * Static logging helpers that write to Android Log under the tag dy_web_support at info, warn,
 * debug or error level. Every message is dropped while LogConfig.enabled is false. The
 * two-argument forms prefix the message with the type followed by " : ".
 */
package com.renletra.misc;

import android.util.Log;

public class DyLog2 {
	public static void info(String info) {
		if (LogConfig.enabled) {
			Log.i("dy_web_support", info);
		}
	}

	public static void info(String type, String info) {
		if (LogConfig.enabled) {
			Log.i("dy_web_support", type + " : " + info);
		}
	}

	public static void warn(String type, String info) {
		if (LogConfig.enabled) {
			Log.w("dy_web_support", type + " : " + info);
		}
	}

	public static void debug(String info) {
		if (LogConfig.enabled) {
			Log.d("dy_web_support", info);
		}
	}

	public static void debug(String type, String info) {
		if (LogConfig.enabled) {
			Log.d("dy_web_support", type + " : " + info);
		}
	}

	public static void error(String info) {
		if (LogConfig.enabled) {
			Log.e("dy_web_support", info);
		}
	}

	public static void error(String type, String info) {
		if (LogConfig.enabled) {
			Log.e("dy_web_support", type + " : " + info);
		}
	}
}
