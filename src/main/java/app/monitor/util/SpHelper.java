/*
 * Reads and writes the APM's private preferences, with defaults instead of nulls.
 */
package app.monitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The APM's own preferences ("apm_sdk").
 */
public class SpHelper {

    private final SharedPreferences preferences;

    private SpHelper(Context context) {
        preferences = context.getSharedPreferences("apm_sdk", Context.MODE_PRIVATE);
    }

    public static SpHelper get(Context context) {
        // Each call makes a new wrapper over the same named preferences file.
        return new SpHelper(context);
    }

    public String getString(String key) {
        // A missing key gives "", and getLong gives 0.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes in the background, so this returns before the write reaches disk.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
