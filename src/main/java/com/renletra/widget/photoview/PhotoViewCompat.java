/*
 * Runs a runnable on the next animation frame on Jelly Bean and later.
 */
package com.renletra.widget.photoview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class PhotoViewCompat {
    @SuppressLint("NewApi")
    public static void postOnAnimationCompat(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.postOnAnimation(runnable);
        } else {
            // Older versions use a 16 ms delay instead, about one frame at 60 fps.
            view.postDelayed(runnable, 16);
        }
    }
}
