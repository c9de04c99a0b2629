/*
 * Callback for one MenuItem click, fired from PagedPopup.notifyItemClick.
 */
package com.renletra.widget;

public interface OnItemClickListener {
    public void onItemClick(MenuItem item);
}
