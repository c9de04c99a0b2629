/*
 * Empty item type passed to view holders and item listeners.
 */
package com.renletra.widget;

public class MenuItem {
}
