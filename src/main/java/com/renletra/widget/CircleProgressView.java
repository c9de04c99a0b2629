/*
 * Draws a filled pie wedge, centered in the view's largest square, whose sweep is the stored
 * progress as a share of max. setProgress jumps straight to lower values and to the first higher
 * one. Later increases animate with a ValueAnimator that rewrites progress each frame and requests
 * a redraw, and a new increase restarts from wherever a running animation had reached.
 */
package com.renletra.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private Paint paint = new Paint();
    private ValueAnimator animator;
    private int progress = 0;
    private int max = 100;
    private boolean firstUpdate = true;

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStrokeWidth(5);
        paint.setColor(Color.parseColor("#33B5E5"));
        paint.setAntiAlias(true);
        paint.setShadowLayer(10, 0, 2, Color.BLACK);
    }

    private int getProgress() {
        // Multiplies before dividing so small ratios keep their degrees: progress 25 of max 100
        // gives 90, and 1 of 100 gives 3 rather than 0.
        return progress * 360 / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        int size = Math.min(width, height);
        // Centers the square: a 300 by 200 view gives size 200, left 50 and top 0.
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        RectF oval = new RectF(left, top, left + size, top + size);
        if (getProgress() < 360) {
            paint.setColor(Color.parseColor("#33B5E5"));
            // Starts at 180 degrees, the left side, and sweeps clockwise; useCenter set to true
            // closes the arc through the center into a wedge.
            canvas.drawArc(oval, 180, getProgress(), true, paint);
        } else {
            paint.setColor(Color.TRANSPARENT);
            canvas.drawArc(oval, 180, 360, true, paint);
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // A zero only redraws and leaves the stored progress unchanged.
        if (progress == 0) {
            invalidate();
            return;
        }

        int lastProgress = this.progress;
        if (progress <= lastProgress) {
            this.progress = progress;
            invalidate();
        } else {
            // Only the first increase skips animation; decreases never clear this flag.
            if (firstUpdate) {
                firstUpdate = false;
                this.progress = progress;
                invalidate();
                return;
            }

            if (animator != null && animator.isRunning()) {
                // Takes the value currently on screen, so the new animation continues from where
                // the wedge is instead of jumping back.
                lastProgress = (int) animator.getAnimatedValue();
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(lastProgress, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    CircleProgressView.this.progress = value;
                    postInvalidateOnAnimation();
                }
            });
            animator.start();
        }
    }
}
