/*
 * Compound button that inflates a layout holding an image area and a text area inside a root
 * container, then caches those children in bindViews. Its setters forward to the matching child.
 * The overridden background, click and visibility methods act on the inner root rather than on
 * this view. PageHeadBar switches between image and text style by toggling the two areas.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;

public class PageHeadBarButton extends RelativeLayout {

    private RelativeLayout root = null;
    private RelativeLayout imageLayout = null;
    private ImageView image = null;

    private RelativeLayout textLayout = null;
    private TextView text = null;

    public PageHeadBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.sdk_text_image_item_layout, this);
        // Must follow inflation, because findViewById finds the children only once they are
        // attached.
        bindViews();
    }

    private void bindViews() {
        this.root = (RelativeLayout) this.findViewById(IdRes.rl);
        this.imageLayout = (RelativeLayout) this.findViewById(IdRes.rl_iv);
        this.image = (ImageView) this.findViewById(IdRes.iv);
        this.textLayout = (RelativeLayout) this.findViewById(IdRes.rl_tv);
        this.text = (TextView) this.findViewById(IdRes.tv);
    }

    public void setImageVisibility(boolean visibility) {
        this.imageLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setTextVisibility(boolean visibility) {
        this.textLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackgroundResource(int resId) {
        this.root.setBackgroundResource(resId);
    }

    public void setImageResource(int resId) {
        this.image.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.root.setOnClickListener(listener);
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setTextColor(int color) {
        this.text.setTextColor(color);
    }

    /**
     * Only the inner root is shown or hidden; this view's own visibility stays unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        this.root.setVisibility(visibility);
    }

}
