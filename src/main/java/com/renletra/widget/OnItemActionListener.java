/*
 * Callback receiving a MenuItem with two integers and a flag.
 */
package com.renletra.widget;

public interface OnItemActionListener {
    public void onItemAction(MenuItem item, int type, int value, boolean inside);
}
