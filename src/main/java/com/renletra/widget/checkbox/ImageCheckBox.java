/*
 * Shows one of two drawables as a checked or unchecked image and toggles between them on click. A
 * click first asks the before-listener, then checks the touchable flag, then flips the state
 * through setChecked and finally tells the change listener. Subclasses pick the two images by
 * overriding loadDrawableIds, which runs from the constructor before the first image is set. When
 * the box is not touchable, its current image is drawn translucent.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.res.DrawableRes;

public class ImageCheckBox extends ImageView {
    protected int selectedResId;
    protected int unselectedResId;

    private boolean checked       = false;
    private boolean touchable     = true;

    private CheckChangeListener checkChangeListener             = null;
    private BeforeCheckChangeListener beforeCheckChangeListener = null;

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        loadDrawableIds();
        setImageResource(unselectedResId);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (beforeCheckChangeListener != null) {
                    // The before-listener gets the state before the flip, and it is asked even
                    // when the box is not touchable.
                    if (!beforeCheckChangeListener.shouldCheck(ImageCheckBox.this, checked)) {
                        return;
                    }
                }

                if (!touchable) {
                    return;
                }

                // setChecked swaps the image first, so the change listener below sees the new
                // state.
                setChecked(!checked);

                if (checkChangeListener != null) {
                    checkChangeListener.onCheckChanged(ImageCheckBox.this, checked);
                }
            }
        });
    }

    protected void loadDrawableIds() {
        selectedResId = DrawableRes.sdk_photo_item_selected;
        unselectedResId = DrawableRes.sdk_photo_item_unselected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchable) {
            super.onDraw(canvas);
        } else {
            // a box that cannot be toggled is drawn semi-transparent
            Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
            // Makes a mutable ARGB_8888 copy on every draw; an alpha of 150 out of 255 gives the
            // faded look.
            bm = bm.copy(Bitmap.Config.ARGB_8888, true);

            Paint paint = new Paint();
            paint.setAlpha(150);

            canvas.drawBitmap(bm, 0, 0,paint);
        }
    }

    public void setChecked(boolean checked) {
        // The early return skips reloading the image when the state is unchanged. Calling this
        // directly sets the state without notifying either listener.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;

        setImageResource(checked ? selectedResId : unselectedResId);
    }

    public void setOnBeforeCheckChangeListener(BeforeCheckChangeListener checkChangeListener) {
        this.beforeCheckChangeListener = checkChangeListener;
    }

    public void setOnCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     *
     * @param touchable
     *            true if the box can be toggled, otherwise false
     */
    public void setTouchable(Boolean touchable) {
        // invalidate makes onDraw choose between normal and faded drawing for the new flag.
        if (touchable == this.touchable) {
            return;
        }

        this.touchable = touchable;

        invalidate();
    }
}
