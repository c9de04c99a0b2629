package com.renletra.misc;

/**
 * An entry of WebManager's listener list; nothing fills the list, so it carries no data.
 */
public class DataHolder {
}
