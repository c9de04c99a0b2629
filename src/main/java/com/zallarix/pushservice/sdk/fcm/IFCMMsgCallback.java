/*
 * Callback receiving the content string of custom Firebase data messages.
 */
package com.zallarix.pushservice.sdk.fcm;

public interface IFCMMsgCallback {
    void receiveMsg(String result);
}
