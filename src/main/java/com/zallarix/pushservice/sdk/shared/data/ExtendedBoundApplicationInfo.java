/*
 * Bound-device info with an added from field.
 */
package com.zallarix.pushservice.sdk.shared.data;

public class ExtendedBoundApplicationInfo extends BoundApplicationInfo {

    public String from;

    /**
     * Copies only deviceId, so from stays null until set.
     */
    public ExtendedBoundApplicationInfo(BoundApplicationInfo boundApplicationInfo) {
        this.deviceId = boundApplicationInfo.deviceId;
    }
}
