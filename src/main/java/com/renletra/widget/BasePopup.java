/*
 * Base for full-width popups: the constructor inflates a layout into rootView and wires key and
 * tap handlers that dismiss, and showAtGravity builds a fresh PopupWindow around that view on
 * every show. dismiss drops the window, so a later show builds a new one. Subclasses hook
 * onShowStateChanged, which receives true on show and false on dismissal, and use calculateHeight
 * to turn a row count into a height.
 */
package com.renletra.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.res.StyleRes;

import com.renletra.misc.ScreenUtil;

public class BasePopup {
    protected Context context = null;
    protected View rootView = null;
    protected PopupWindow popupWindow = null;

    public BasePopup(final Context context, int layoutId) {
        this.context = context;

        rootView = View.inflate(context, layoutId, null);

        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // MENU or HOME key-down dismisses, and returning false lets the event continue to
                // other handlers.
                if((keyCode == KeyEvent.KEYCODE_MENU ||
                        keyCode == KeyEvent.KEYCODE_HOME)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
        });

        // A tap on the root view closes the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void createPopup(int width, int height, int animId) {
        popupWindow = new PopupWindow(rootView,
                width, height, true);
        // A fully transparent background drawable, together with setOutsideTouchable, lets the
        // focusable window react to touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.setOutsideTouchable(true);
        if (animId != 0) {
            popupWindow.setAnimationStyle(animId);
        }
        popupWindow.update();
    }

    public void dismiss() {
        // popupWindow is cleared after dismissal, so a repeated call does nothing.
        if (popupWindow != null){
            rootView.invalidate();

            onShowStateChanged(false);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void show2(View parent, int height, int gravity) {
        showAtGravity(parent, height, null, gravity);
    }

    public void showWithDismissListener(View parent, int height,
                                        PopupWindow.OnDismissListener dl) {
        showAtGravity(parent, height, dl, Gravity.BOTTOM);
    }

    public void showAtGravity(View parent, int height, final PopupWindow.OnDismissListener dl, int gravity) {
        int width = ScreenUtil.getScreenWidth();
        int orientation = context.getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            width = ScreenUtil.getScreenHeight();
        }

        // WRAP_CONTENT is a negative sentinel and must pass through unconverted; any other height
        // goes through ScreenUtil.dp2px.
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = ScreenUtil.dp2px(height, context);
        }
        int animId = StyleRes.menu_pop;
        createPopup(width, height, animId);

        onShowStateChanged(true);

        // The wrapper reports the hidden state first and then forwards to the caller's listener,
        // which may be null.
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onShowStateChanged(false);

                if (dl != null) {
                    dl.onDismiss();
                }
            }
        };
        popupWindow.setOnDismissListener(dismissListener);

        popupWindow.showAtLocation(parent, gravity, 0, 0);
        popupWindow.setFocusable(true);
    }

    public void onShowStateChanged(boolean shown) {

    }

    public int calculateHeight(int rowCount) {
        int height = 0;
        if (rowCount <= 0) {
            return height;
        }

        // Each row counts 60, minus 12 for every row past the second: 3 rows give 180 - 12 = 168,
        // and 2 rows give 120.
        int itemHeight = 60;
        height = rowCount * itemHeight;
        if (rowCount > 2) {
            height -= (rowCount - 2) * 12;
        }
        return height;
    }
}
