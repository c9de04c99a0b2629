/*
 * Callback receiving each non-empty Firebase registration token on the main thread.
 */
package com.zallarix.pushservice.sdk.fcm;

public interface IFCMTokenCallback {
    void updateToken(String token);

}
