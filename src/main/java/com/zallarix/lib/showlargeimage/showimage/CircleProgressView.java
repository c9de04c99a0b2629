/*
 * Draws a circular progress ring: a background circle in one color, an arc in a second color, and
 * optionally a centered percentage. Callers set colors, widths, max and progress through the
 * setters; setProgress stores the value and invalidates, and onDraw turns it into a sweep angle.
 * At progress 0 the arc grows slowly as a busy spinner, and reaching max switches to a fast
 * closing sweep that reposts redraws. previousSweep links the two modes so determinate progress
 * continues from where the spinner stopped.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private int cricleColor;

    private int cricleProgressColor;

    private int textColor;

    private float textSize;

    private float roundWidth;

    private int max;

    private int progress;

    private boolean showText;

    private int style;

    private boolean finished;



    private int centerX;

    RectF oval;

    private float previousSweep;

    private float sweepAngle;

    private static float FULL_ANGLE = 360;

    private static int stopAngle = 270;

    private int startAngle;

    private int radius;

    private Paint paint;


    /**
     * Posted from onDraw with a 16 ms delay so the spinner and the closing sweep keep redrawing
     * without any external trigger.
     */
    Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Advances progress by one step; it runs once per postDelayedRunnable call and does not repost
     * itself.
     */
    Runnable postRunnable = new Runnable() {
        @Override
        public void run() {

            setProgress(progress + 1);
        }
    };

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        oval = new RectF();
    }

    /**
     * Style 0 draws an open stroked arc, and style 1 draws a filled wedge from the center but
     * skips progress 0. Any other style draws no arc.
     */
    private void drawProgressArc(Canvas canvas) {
        switch (style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
                break;

            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(oval, startAngle, sweepAngle, true, paint);
                break;
            default:
                break;
        }
    }

    public boolean postDelayedRunnable(long delayMillis) {
        return super.postDelayed(postRunnable, delayMillis);
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);// 消除锯齿
        // Forces anti-aliasing and bitmap filtering on every canvas draw, not only on this paint.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        // centerX is used for both coordinates, so the circle is centered only when the view is
        // square.
        canvas.drawCircle(centerX, centerX, radius, paint);
        if (showText) {
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
            // Truncating percentage; for example, progress 37 of max 150 gives 24.67, shown as 24.
            int percent = (int) (((float) progress / (float) max) * 100);
            float textWidth = paint.measureText(percent + "%");

            // Text appears only for a nonzero percentage in stroke style, because a filled wedge
            // would cover it.
            if (percent != 0 && style == 0) {
                canvas.drawText(percent + "%", centerX - textWidth / 2,
                        centerX + textSize / 2, paint);
            }
        }

        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor);  // 设置进度的颜色
        paint.setStrokeCap(Paint.Cap.ROUND); // 定义线段两端为圆
        int p = progress;
        // Busy or finishing mode. At progress 0 the sweep grows 1 degree per frame and stops
        // reposting once it reaches 270. When finished it grows 25 degrees per frame and keeps
        // reposting, clamped to 360 after each draw.
        if (p == 0 || finished) {
            sweepAngle = sweepAngle + (finished ? 25 : 1);
            drawProgressArc(canvas);
            // Records how far the spinner got, so the determinate branch starts from this angle
            // rather than from zero.
            previousSweep = sweepAngle;
            if (sweepAngle < stopAngle || finished) {
                if(sweepAngle > FULL_ANGLE){
                    sweepAngle = FULL_ANGLE;
                }
                postDelayed(invalidateRunnable, 16);
            }
        } else {
            // Spreads the remaining angle over progress. With previousSweep 90, p 50 and max 100:
            // 270 * 50 / 100 + 90 = 225 degrees.
            sweepAngle = ((FULL_ANGLE - previousSweep) * p / max) + previousSweep;
            // Keeps a sliver visible instead of a zero or negative sweep.
            if(sweepAngle <= 0){
                sweepAngle = 0.5f;
            }
            drawProgressArc(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the oval by half the stroke so the ring stays inside the bounds. With w = h = 100
        // and roundWidth 10, the oval spans 5..95 and the radius is 45. roundWidth must be set
        // before layout for this to apply.
        float delta = roundWidth / 2;
        oval.left = delta;
        oval.right = w - delta;
        oval.top = delta;
        oval.bottom = h - delta;
        centerX = w / 2;
        radius = (int) (centerX - roundWidth / 2);
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public synchronized void setMax(int max) {
        // Negative values become 1; zero is accepted.
        if (max < 0) {
            max = 1;
        }
        this.max = max;
    }

    /**
     * Negative values are ignored. Any value at or above max is clamped to max and sets finished,
     * which switches onDraw into the fast closing sweep.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            return;

        }

        if (progress >= max) {
            progress = max;
            finished = true;
        } else {
            finished = false;
        }

        if (progress <= max) {
            this.progress = progress;
            invalidate();
        }

    }

    public void setRoundWidth(float roundWidth) {

        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }


}
