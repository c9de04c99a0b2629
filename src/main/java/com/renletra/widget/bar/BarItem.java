/*
 * Holds a label, an index and a selected flag for one bar entry, and hands a click to its listener
 * with the item itself as the argument.
 */
package com.renletra.widget.bar;

import com.renletra.widget.MenuItem;

public class BarItem extends MenuItem {
    private String label            = null;
    private int index               = -1;
    private ToolAdapter.ToolClickListener listener = null;

    private boolean selected        = false;

    public BarItem(String label, int index, ToolAdapter.ToolClickListener listener) {
        this.label = label;
        this.index = index;
        this.listener = listener;

        this.selected = false;
    }

    public BarItem(String label, int index, ToolAdapter.ToolClickListener listener, boolean selected) {
        this.label = label;
        this.index = index;
        this.listener = listener;

        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does nothing when the item was built with a null listener; otherwise the listener receives
     * this item, so it can read the index and label.
     */
    public void dispatchClick() {
        if (listener != null) {
            listener.onSelect(this);
        }
    }
}
