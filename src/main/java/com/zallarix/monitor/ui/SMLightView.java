package com.zallarix.monitor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallarix.buglysdk.R;

/**
 * The overlay's lag light: a circle, green for a smooth frame rate (or recording), yellow for medium, red for low.
 * centerX, centerY and radius place it; by default it fills the view's middle.
 */
public class SMLightView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float centerX;
    private final float centerY;
    private final float radius;

    public SMLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SMLightView);
        // -1 means unset. onDraw then uses the view's middle, and half its smaller side as the
        // radius.
        centerX = a.getDimension(R.styleable.SMLightView_centerX, -1);
        centerY = a.getDimension(R.styleable.SMLightView_centerY, -1);
        radius = a.getDimension(R.styleable.SMLightView_radius, -1);
        a.recycle();
        // The light is red until a level is set.
        paint.setColor(Color.RED);
    }

    public void setHighLevel() {
        setLight(Color.rgb(0x2e, 0xb8, 0x4b));
    }

    public void setMediumLevel() {
        setLight(Color.rgb(0xf2, 0xb7, 0x05));
    }

    public void setLowLevel() {
        setLight(Color.rgb(0xe0, 0x2b, 0x2b));
    }

    private void setLight(int color) {
        paint.setColor(color);
        // postInvalidate, unlike invalidate, can be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less falls back to filling the view.
        float r = radius > 0 ? radius : Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(centerX >= 0 ? centerX : getWidth() / 2f, centerY >= 0 ? centerY : getHeight() / 2f, r, paint);
    }
}
