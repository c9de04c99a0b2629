/*
 * Custom title bar with a title, one left image button and up to three right buttons, each a
 * PageHeadBarButton that shows either an image or text. The constructor inflates the bar layout
 * into this view, reads the PageHeadBar_SDK styled attributes and applies them through the same
 * public setters callers use later. Right buttons are addressed by position 0 to 2. Visibility and
 * click listeners go to the layout wrapping each button, while image, text and color go to the
 * button itself.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StyleableRes;

public class PageHeadBar extends RelativeLayout {

    /**
     * Kept so applyAttributes can resolve color resources.
     */
    private Context context = null;

    private TextView titleView = null;
    private ImageView leftButton = null;
    private PageHeadBarButton rightButton1 = null;
    private PageHeadBarButton rightButton2 = null;
    private PageHeadBarButton rightButton3 = null;

    private RelativeLayout leftButtonLayout = null;
    private RelativeLayout rightButtonLayout1 = null;
    private RelativeLayout rightButtonLayout2 = null;
    private RelativeLayout rightButtonLayout3 = null;

    public PageHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to the bar, which is
        // what lets applyAttributes find them with findViewById.
        inflater.inflate(LayoutRes.sdk_page_head_bar, this);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.PageHeadBar_SDK);
        // Must run after inflation: applyAttributes looks up the child views, and every setter it
        // calls reads those fields.
        this.applyAttributes(a);
        this.setDefaultColors(this.context.getResources().getColor(ColorRes.sdk_light_white),
                this.context.getResources().getColor(ColorRes.sdk_white));
    }

    public void setDefaultColors(int barBackgroundColor, int btnTextColor) {
        // No-op.
    }

    /**
     * Maps positions 0, 1 and 2 to the three right buttons; any other value yields null, which
     * every right-button setter treats as a request to do nothing.
     */
    private PageHeadBarButton getButton(int pos) {
        PageHeadBarButton v = null;
        switch (pos) {
            case 0:
                v = this.rightButton1;
                break;
            case 1:
                v = this.rightButton2;
                break;
            case 2:
                v = this.rightButton3;
                break;
        }
        return v;
    }

    /**
     * Same position mapping as getButton, but for the wrapping layouts that carry visibility and
     * click handling.
     */
    private RelativeLayout getButtonLayout(int pos) {
        RelativeLayout v = null;
        switch (pos) {
            case 0:
                v = this.rightButtonLayout1;
                break;
            case 1:
                v = this.rightButtonLayout2;
                break;
            case 2:
                v = this.rightButtonLayout3;
                break;
        }
        return v;
    }

    private void applyAttributes(TypedArray a) {
        String titleText = null;
        boolean leftButtonVisibility = false;
        int leftButtonSrc = 0;
        boolean rightButton1Visibility = false;
        boolean rightButton1IsImage = false;
        int rightButton1Src = 0;
        String rightButton1Text = null;
        int rightButton1TextColor = Color.WHITE;
        boolean rightButton2Visibility = false;
        boolean rightButton2IsImage = false;
        int rightButton2Src = 0;
        String rightButton2Text = null;
        int rightButton2TextColor = Color.WHITE;
        boolean rightButton3Visibility = false;
        boolean rightButton3IsImage = false;
        int rightButton3Src = 0;
        String rightButton3Text = null;
        int rightButton3TextColor = Color.WHITE;

        // These lookups must come before the setter calls below, since those setters read these
        // fields.
        this.leftButton = (ImageView) this.findViewById(IdRes.left_button);
        this.titleView = (TextView) this.findViewById(IdRes.title);
        this.rightButton1 = (PageHeadBarButton) this.findViewById(IdRes.right_button_1);
        this.rightButton2 = (PageHeadBarButton) this.findViewById(IdRes.right_button_2);
        this.rightButton3 = (PageHeadBarButton) this.findViewById(IdRes.right_button_3);

        this.leftButtonLayout = (RelativeLayout) this.findViewById(IdRes.rl_left_button);
        this.rightButtonLayout1 = (RelativeLayout) this.findViewById(IdRes.rl_right_button_1);
        this.rightButtonLayout2 = (RelativeLayout) this.findViewById(IdRes.rl_right_button_2);
        this.rightButtonLayout3 = (RelativeLayout) this.findViewById(IdRes.rl_right_button_3);

        titleText = a.getString(StyleableRes.PageHeadBar_SDK_sdkTitleText);
        // Defaults when an attribute is absent: the left button is visible with the return
        // drawable, and each right button is hidden, in image style, with resource 0, no text and
        // the white color resource.
        leftButtonVisibility = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkLeftBtnVisible, true);
        leftButtonSrc = a.getResourceId(StyleableRes.PageHeadBar_SDK_sdkLeftBtnSrc,
                DrawableRes.sdk_btn_return_nor2);
        rightButton1Visibility = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkRightBtn1Visible, false);
        rightButton1IsImage = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkRightBtn1ImageStyle, true);
        rightButton1Src = a.getResourceId(StyleableRes.PageHeadBar_SDK_sdkRightBtn1Src, 0);
        rightButton1Text = a.getString(StyleableRes.PageHeadBar_SDK_sdkRightBtn1Text);
        rightButton1TextColor = a.getColor(StyleableRes.PageHeadBar_SDK_sdkRightBtn1TextColor,
                this.context.getResources().getColor(ColorRes.sdk_white));
        rightButton2Visibility = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkRightBtn2Visible, false);
        rightButton2IsImage = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkRightBtn2ImageStyle, true);
        rightButton2Src = a.getResourceId(StyleableRes.PageHeadBar_SDK_sdkRightBtn2Src, 0);
        rightButton2Text = a.getString(StyleableRes.PageHeadBar_SDK_sdkRightBtn2Text);
        rightButton2TextColor = a.getColor(StyleableRes.PageHeadBar_SDK_sdkRightBtn2TextColor,
                this.context.getResources().getColor(ColorRes.sdk_white));
        /*
         * 第三个Button
         */
        rightButton3Visibility = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkRightBtn3Visible, false);
        rightButton3IsImage = a.getBoolean(StyleableRes.PageHeadBar_SDK_sdkRightBtn3ImageStyle, true);
        rightButton3Src = a.getResourceId(StyleableRes.PageHeadBar_SDK_sdkRightBtn3Src, 0);
        rightButton3Text = a.getString(StyleableRes.PageHeadBar_SDK_sdkRightBtn3Text);
        rightButton3TextColor = a.getColor(StyleableRes.PageHeadBar_SDK_sdkRightBtn3TextColor,
                this.context.getResources().getColor(ColorRes.sdk_white));

        // Each position receives visibility, style, image, text and color; these touch separate
        // child views, so their order does not change the result.
        this.setTitle(titleText);
        this.setLeftBtnVisibility(leftButtonVisibility);
        this.setLeftBtnResource(leftButtonSrc);
        this.setRightBtnVisibility(0, rightButton1Visibility);
        this.setRightBtnImageStyle(0, rightButton1IsImage);
        this.setRightBtnResource(0, rightButton1Src);
        this.setRightBtnText(0, rightButton1Text);
        this.setRightBtnTextColor(0, rightButton1TextColor);
        this.setRightBtnVisibility(1, rightButton2Visibility);
        this.setRightBtnImageStyle(1, rightButton2IsImage);
        this.setRightBtnResource(1, rightButton2Src);
        this.setRightBtnText(1, rightButton2Text);
        this.setRightBtnTextColor(1, rightButton2TextColor);
        this.setRightBtnVisibility(2, rightButton3Visibility);
        this.setRightBtnImageStyle(2, rightButton3IsImage);
        this.setRightBtnResource(2, rightButton3Src);
        this.setRightBtnText(2, rightButton3Text);
        this.setRightBtnTextColor(2, rightButton3TextColor);
    }

    /**
     * Image and text are mutually exclusive: true shows the image area and hides the text area,
     * false does the opposite.
     */
    public void setRightBtnImageStyle(int pos, boolean isImage) {
        PageHeadBarButton btn = this.getButton(pos);

        if (btn != null) {
            btn.setImageVisibility(isImage);
            btn.setTextVisibility(!isImage);
        }
    }

    /**
     * The listener is set on the wrapping layout, so taps anywhere in the cell around the button
     * trigger it.
     */
    public void setRightBtnOnClickListener(int pos, OnClickListener listener) {
        RelativeLayout btn = this.getButtonLayout(pos);

        if (btn != null) {
            btn.setOnClickListener(listener);
        }
    }

    public void setRightBtnResource(int pos, int resId) {
        PageHeadBarButton btn = this.getButton(pos);

        if (btn != null) {
            btn.setImageResource(resId);
        }
    }

    /**
     * A null text becomes an empty string, so a missing attribute clears any text the inflated
     * layout held.
     */
    public void setRightBtnText(int pos, String text) {
        PageHeadBarButton btn = this.getButton(pos);

        if (btn != null) {
            if (text == null) {
                text = "";
            }

            btn.setText(text);
        }
    }

    public void setRightBtnTextColor(int pos, int color) {
        PageHeadBarButton btn = this.getButton(pos);

        if (btn != null) {
            btn.setTextColor(color);
        }
    }

    /**
     * Hiding uses GONE rather than INVISIBLE, so a hidden button gives up its space in the bar.
     */
    public void setRightBtnVisibility(int pos, boolean visibility) {
        RelativeLayout btn = this.getButtonLayout(pos);

        if (btn != null) {
            btn.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Like the right-button listener, this goes to the wrapping layout; there is no null check, so
     * it depends on applyAttributes having already found that layout.
     */
    public void setLeftBtnOnClickListener(OnClickListener listener) {
        this.leftButtonLayout.setOnClickListener(listener);
    }

    public void setLeftBtnResource(int resId) {
        this.leftButton.setImageResource(resId);
    }

    public void setLeftBtnVisibility(boolean visibility) {
        this.leftButtonLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Null becomes an empty string, so a missing title attribute shows a blank title rather than
     * the inflated layout's own text.
     */
    public void setTitle(String title) {
        if (title == null) {
            title = "";
        }
        this.titleView.setText(title);
    }

}
