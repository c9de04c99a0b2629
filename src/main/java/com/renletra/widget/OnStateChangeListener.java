/*
 * Callback taking a shown flag together with a width.
 */
package com.renletra.widget;

public interface OnStateChangeListener {
    void onStateChanged(boolean isShown, int width);
}
