/*
 * Serializable holder for the device id reported on a successful bind.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

public class BoundApplicationInfo implements Serializable {
    public String deviceId;
}
