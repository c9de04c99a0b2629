package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.widget.SeekBar;

/**
 * A page's download progress bar; fadeOut hides it once the download is complete.
 */
public class DownloadSeekBar extends SeekBar {

    public DownloadSeekBar(Context context) {
        super(context);
    }

    public void fadeOut(long duration) {
        // The bar goes GONE only after the fade ends, so it stays in the layout while fading.
        // Alpha is left at 0, so showing it again needs the alpha restored too.
        animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }
}
