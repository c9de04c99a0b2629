/*
 * Sends debug messages to Android's Log under a tag built from the fixed base tag, a dot, then the
 * caller's tag.
 */
package app.log;

import android.util.Log;

public class Logger{

	private static boolean enabled = true;
	
	private static final String TAG = "BaseApplication";
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void log(String tag, Object message){
			if(enabled) Log.d(TAG + "."+tag, String.valueOf(message));
	}
}
