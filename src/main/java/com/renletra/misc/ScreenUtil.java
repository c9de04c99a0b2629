/*
 * Static screen metrics shared across the app: the screen size in pixels, a scale factor and a
 * thumbnail size. All of them are computed once, by whichever of the two init methods runs first,
 * and then read through the getters. Until then, width, height and thumbnail size read 0 and scale
 * reads 1.
 */
package com.renletra.misc;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import com.renletra.activity.BaseActivity;

/**
 * 屏幕相关的工具类
 */
public class ScreenUtil {
    /** 图片缩放因子 */
    private static float scale = 1;
    public static int thumbWidth;
    public static int thumbHeight;
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 10dp at density 2.625 is
     * 26.25 + 0.5 = 26.75, which gives 26.
     */
    public static int dp2px(float dpValue, Context context) {
        return (int)(dimensionToPixels(dpValue, context) + 0.5f);
    }
    private static float dimensionToPixels(float dip,Context context){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static float getScale() {
        return scale;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * initialized is set before the calculation, so any later call to either init method returns
     * at once, even with different sizes.
     */
    public static void initScreenSize(final Activity activity, int width, int height){
        if (initialized) {
            return;
        }
        screenWidth = width;
        screenHeight = height;


        DyLog2.info("屏幕大小X: "+screenWidth+" Y: "+screenHeight);

        initialized = true;
        float pX = dimensionToPixels(screenWidth,activity);
        float pY = dimensionToPixels(screenHeight, activity);

        // applyDimension with dip multiplies by the display density, so each ratio is the density,
        // e.g. a width of 1080 at density 3 gives 3240 / 1080 = 3.
        float xScale = pX/screenWidth;
        float yScale = pY/screenHeight;

        // 取宽高方向中较小的比例
        if (xScale < yScale) {
            scale = xScale;
        } else {
            scale = yScale;
        }

        DyLog2.error("放大倍数为:"+scale);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DyLog2.error("density:"+metrics.density);
        // The thumbnail is a quarter of the screen, rounded, then treated as dp and converted:
        // 1080 at density 3 gives 270, then 810.
        thumbWidth = (int) (screenWidth*0.25f+0.5f);
        thumbHeight = (int) (screenHeight*0.25f+0.5f);
        thumbWidth = dp2px(thumbWidth,activity);
        thumbHeight = dp2px(thumbHeight,activity);
    }

    public static void initScreenSizeFrom(BaseActivity activity) {
        if (initialized) {
            return;
        }
        // Reads the size from the default display instead of taking it as arguments; the remaining
        // steps match initScreenSize.
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        DyLog2.info("屏幕大小X: "+screenWidth+" Y: "+screenHeight);


        initialized = true;
        float pX = dimensionToPixels(screenWidth, activity);
        float pY = dimensionToPixels(screenHeight, activity);

        float xScale = pX/screenWidth;
        float yScale = pY/screenHeight;

        // 取宽高方向中较小的比例
        if (xScale < yScale) {
            scale = xScale;
        } else {
            scale = yScale;
        }

        DyLog2.error("放大倍数为:"+scale);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        DyLog2.error("density:"+metrics.density);
        thumbWidth = (int) (screenWidth*0.25f+0.5f);
        thumbHeight = (int) (screenHeight*0.25f+0.5f);
        thumbWidth = dp2px(thumbWidth,activity);
        thumbHeight = dp2px(thumbHeight,activity);
    }

    /**
     * Shared by both init methods; once it is true, neither one recomputes anything.
     */
    private static boolean initialized = false;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
}
