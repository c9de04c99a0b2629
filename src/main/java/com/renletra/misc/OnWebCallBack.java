/*
 * Callback receiving a progress value and an untyped result object.
 */
package com.renletra.misc;

public interface OnWebCallBack {
    void callback(int progress, Object obj);
}
