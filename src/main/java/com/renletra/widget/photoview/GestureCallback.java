/*
 * Callback pair that signals the start and the end of a gesture.
 */
package com.renletra.widget.photoview;

public interface GestureCallback {

    void onStart();
    void onEnd();

}
