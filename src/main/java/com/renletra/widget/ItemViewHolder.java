/*
 * Abstract holder whose subclasses bind a MenuItem onto a view.
 */
package com.renletra.widget;

import android.view.View;

abstract public class ItemViewHolder {
    public ItemViewHolder(View view) {
    }

    abstract public void bind(MenuItem item);
}
