/*
 * Notified after a click has flipped the box, with its new state.
 */
package com.renletra.widget.checkbox;

public interface CheckChangeListener {
    public void onCheckChanged(ImageCheckBox imageCheckBox, boolean checked);
}
