/*
 * A check box variant whose loadDrawableIds only delegates to the parent, so it shows the same two
 * images.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoSelectImageCheckBox extends ImageCheckBox {
    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void loadDrawableIds() {
        super.loadDrawableIds();
    }
}
