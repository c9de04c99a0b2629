/*
 * Tracks a keyboard-visible flag from changes in the layout's own height and reports each size
 * change to an optional listener. A shrinking height marks it visible, a growing one hidden, and
 * the listener receives the flag plus the height lost.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renletra.misc.DyLog2;

public class CCResizeLayout extends RelativeLayout {

    private OnStateChangeListener callback = null;
    private boolean keyboardVisible = false;

    public CCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (h > oldh) {
            DyLog2.info("输入法隐藏");
            keyboardVisible = false;
        } else if (h < oldh) {
            DyLog2.info("输入法弹出");
            keyboardVisible = true;
        }

        if (callback != null) {
            // Positive when the layout shrank: an old height of 1800 and a new one of 1000 give
            // 800. A width-only change leaves the flag as it was but still calls back with 0.
            int vertical = oldh - h;
            DyLog2.error("onSizeChanged deltaY " + vertical);
            callback.onStateChanged(keyboardVisible, vertical);
        }
    }

    public void setCCResizeLayoutCallBack(OnStateChangeListener callback) {
        this.callback = callback;
    }

}
