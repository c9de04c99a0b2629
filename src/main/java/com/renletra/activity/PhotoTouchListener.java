package com.renletra.activity;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

class PhotoTouchListener implements View.OnTouchListener {
    long lastDownTime;
    TapExitRunnable tapRunnable;
    boolean isTouchDown;
    boolean pendingTap;
    final PhotoPreviewActivity activity;
    float[] downPosition;

    PhotoTouchListener(PhotoPreviewActivity photoPreviewActivity) {
        this.activity = photoPreviewActivity;
        lastDownTime = 0;
        downPosition = new float[2];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float x = event.getRawX();
                float y = event.getRawY();
                if (Math.abs(downPosition[0] - x) > 5f || Math.abs(downPosition[1] - y) > 5f) {
                    pendingTap = false;
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                tapRunnable = new TapExitRunnable(v);

                isTouchDown = true;

                // a single tap closes the preview unless a second tap follows
                long t = System.currentTimeMillis();
                if (t - lastDownTime > ViewConfiguration.getDoubleTapTimeout() + 100) {
                    pendingTap = true;
                    new Handler().postDelayed(tapRunnable, ViewConfiguration.getDoubleTapTimeout() + 100);
                } else {
                    pendingTap = false;
                }

                lastDownTime = System.currentTimeMillis();

                downPosition[0] = event.getRawX();
                downPosition[1] = event.getRawY();

            }
            break;
            case MotionEvent.ACTION_UP: {
                isTouchDown = false;
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                pendingTap = false;
            }
            break;
        }
        return false;
    }

    class TapExitRunnable implements Runnable {

        public TapExitRunnable(final View v) {
        }

        @Override
        public void run() {
            if (!isTouchDown) {
                if (pendingTap) {
                    activity.finish();
                }
            }
        }
    }
}
