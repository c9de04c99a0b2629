/*
 * Vetoes a toggle: returning false stops the click before the state changes.
 */
package com.renletra.widget.checkbox;

public interface BeforeCheckChangeListener {
    public abstract boolean shouldCheck(ImageCheckBox imageCheckBox, boolean currentChecked);
}
