/*
 * Screen metrics, read once at class load from the application held by GifCache. That application
 * must therefore be available before any member here is first used. The values are not refreshed
 * afterwards, so a rotation does not update width, height or density. The side helpers return max
 * or min of the stored dimensions.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.os.Build;

import app.gif.cache.GifCache;

public class ScreenUtils {

    private static final Context context = GifCache.getInstance().getApplication();

    private static float density = context.getResources().getDisplayMetrics().density;

    private static final int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    private static final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

    static {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            String manufacturer_lower_case = manufacturer.toLowerCase();
            if ("meizu".equals(manufacturer_lower_case)) {

            }
        }
    }

    public static int getScreenLongSide() {
        return Math.max(screenHeight, screenWidth);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenShortSide() {
        return Math.min(screenHeight, screenWidth);
    }

    public static int dpToPx(float dp) {
        // Uses the absolute value of dp and truncates. For example, density 2.0 and dp -3.5 gives
        // 7.
        return (int)(density * dp * (dp >= 0 ? 1 : -1));
    }

}
