/*
 * Builds a readable device name from Build.MANUFACTURER and Build.MODEL. Null values are treated
 * as empty, and any exception gives an empty string.
 */
package com.zallarix.pushservice.sdk.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class DeviceNameUtil {

    public static String deviceName;
    public static List<String> deviceNames;

    /**
     * Uppercases only the first character, so "pixel 7" becomes "Pixel 7". Null or empty input
     * gives "".
     */
    public static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char[] arr = s.toCharArray();
        if (Character.isUpperCase(arr[0])) {
            return s;
        }
        arr[0] = Character.toUpperCase(arr[0]);
        return new String(arr);
    }

    public static String getDeviceName() {
        String manufacturer = "";
        String deviceName = "";
        try {
            manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "";
            }
            String model = Build.MODEL;
            if (model == null) {
                model = "";
            }
            // Case-sensitive prefix test. Model "Nokia 3" with manufacturer "Nokia" gives "Nokia
            // 3" rather than "Nokia Nokia 3". An empty manufacturer matches every model, so the
            // model alone is used.
            if (model.startsWith(manufacturer)) {
                deviceName = capitalize(model);
            } else {
                deviceName = capitalize(manufacturer) + " " + model;
            }
            // Removes the trailing space left when the model is empty.
            deviceName = deviceName.trim();
        } catch (Exception e) {

        }
        return deviceName;
    }
}
