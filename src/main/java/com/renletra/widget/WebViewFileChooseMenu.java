/*
 * Chooser popup for a file request that offers picking a photo or taking one, and reports the pick
 * through OnFileChosenListener only when the popup closes. showMenu resets the choice, sizes the
 * popup from the MIME type and shows it with a dismiss listener that calls the callback. A click
 * records 1 or 2 and dismisses, so any other way of closing reports -1.
 */
package com.renletra.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.res.IdRes;

import com.renletra.misc.DyLog2;

public class WebViewFileChooseMenu extends BasePopup{
    private int popupHeight = 0;
    private TextView photoSelectView = null;
    private TextView takePhotoView = null;
    private PopupWindow.OnDismissListener dismissListener = null;
    private String mimeType = "";

    private int choice = -1;
    private OnFileChosenListener callback = null;

    public interface OnFileChosenListener {
        public void onChoice(int resultCode);
    }

    public WebViewFileChooseMenu(Context context, OnFileChosenListener callback, int layoutId) {
        super(context, layoutId);

        this.callback = callback;
        photoSelectView = (TextView)rootView.findViewById(IdRes.photo_select);
        takePhotoView = (TextView) rootView.findViewById(IdRes.take_photo);

        dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(WebViewFileChooseMenu.this.callback != null)
                    WebViewFileChooseMenu.this.callback.onChoice(choice);
            }
        };

        View.OnClickListener chooseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == photoSelectView) {
                    // 1 stands for the photo_select view and 2 for the take_photo view.
                    choice = 1;
                } else if(v == takePhotoView) {
                    choice = 2;
                } else
                    choice = -1;
                dismiss();
            }
        };

        photoSelectView.setOnClickListener(chooseListener);
        takePhotoView.setOnClickListener(chooseListener);
    }

    private void applyMimeType(String type) {
        if(type == null || type.length() == 0)
            type = "*/*";
        mimeType = type;

        int itemCount = 0;
        boolean b = type.contains("image") || type.contains("*");
        photoSelectView.setVisibility(b ? View.VISIBLE : View.GONE);
        if(b) {
            itemCount ++;
        }

        b = type.contains("image") || type.contains("*");
        takePhotoView.setVisibility(b ? View.VISIBLE : View.GONE);
        if(b) {
            itemCount ++;
        }

        popupHeight = calculateHeight(itemCount);
    }

    public String getMimeType() {
        return mimeType;
    }

    public void showMenu(String type, View parent) {
        // Resetting here keeps a choice from an earlier showing from being reported again.
        choice = -1;
        applyMimeType(type);
        DyLog2.debug("WebBrowser", "WebViewFileChooseMenu(showMenu): Height=" + popupHeight);

        showWithDismissListener(parent, popupHeight, dismissListener);
    }
}
